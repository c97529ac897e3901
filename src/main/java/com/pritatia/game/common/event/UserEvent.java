package com.pritatia.game.common.event;

import com.common.push.util.Tools;

/**
 * Document: 用于UserExperience模块识别一个事件
 */
public class UserEvent {
	
	private String name;
	private String tag;
	
	public UserEvent(String name, String tag) {
		this.name = name;
		this.tag = tag;
		// An empty tag takes the name, so tag is non-null whenever name is.
		if(Tools.isEmpty(tag)){
			this.tag = name;
		}
	}

	public String getName() {
		return name;
	}
	
	public String getTag() {
		return tag;
	}
	
	@Override
	public boolean equals(Object o){
		// With an empty name, or when o is not a UserEvent, equality falls back to identity.
		if(Tools.isEmpty(name) || o == null || !(o instanceof UserEvent)){
			return super.equals(o);
		}
		UserEvent eo = (UserEvent) o;
		if(name.equals(eo.getName()) && tag.equals(eo.getTag())){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public int hashCode(){
		// Equal events share name and tag, so they hash alike.
		if(Tools.isEmpty(name)){
			return super.hashCode();
		}
		return name.hashCode() * 31 + tag.hashCode();
	}
	
}
