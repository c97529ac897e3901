// Stand-in for the QuickSDK sign-in and billing SDK: the game role info sent to the SDK.
package com.quicksdk.entity;

public class GameRoleInfo {
    private String serverID;
    private String serverName;
    private String gameRoleName;
    private String gameRoleID;
    private String gameUserLevel;
    private String vipLevel;
    private String gameBalance;
    private String partyName;
    private String roleCreateTime;
    private String partyId;
    private String gameRoleGender;
    private String gameRolePower;
    private String partyRoleId;
    private String partyRoleName;
    private String professionId;
    private String profession;
    private String friendlist;

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public void setGameUserLevel(String gameUserLevel) {
        this.gameUserLevel = gameUserLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setGameBalance(String gameBalance) {
        this.gameBalance = gameBalance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setGameRoleGender(String gameRoleGender) {
        this.gameRoleGender = gameRoleGender;
    }

    public void setGameRolePower(String gameRolePower) {
        this.gameRolePower = gameRolePower;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setFriendlist(String friendlist) {
        this.friendlist = friendlist;
    }

    @Override
    public String toString() {
        return "GameRoleInfo{serverID=" + serverID
                + ", serverName=" + serverName
                + ", gameRoleName=" + gameRoleName
                + ", gameRoleID=" + gameRoleID
                + ", gameUserLevel=" + gameUserLevel
                + ", vipLevel=" + vipLevel
                + ", gameBalance=" + gameBalance
                + ", partyName=" + partyName
                + ", roleCreateTime=" + roleCreateTime
                + ", partyId=" + partyId
                + ", gameRoleGender=" + gameRoleGender
                + ", gameRolePower=" + gameRolePower
                + ", partyRoleId=" + partyRoleId
                + ", partyRoleName=" + partyRoleName
                + ", professionId=" + professionId
                + ", profession=" + profession
                + ", friendlist=" + friendlist + "}";
    }
}
