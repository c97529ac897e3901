package com.pritatia.game.common.model.json;

/**
 * Reply to setting the avatar: {"result":100,"resultDesc":"...","avatarUrl":"..."}.
 */
public class SetAvatarJson extends BaseJson {
    private String avatarUrl;

    /**
     * There is no setter here, and the field is null in a fresh object.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }
}
