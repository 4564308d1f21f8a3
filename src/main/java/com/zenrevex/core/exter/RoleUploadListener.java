/*
 * Listener told whether a role upload succeeded or failed, with a message.
 */
package com.zenrevex.core.exter;

/**
 * 角色上报监听
 */
public interface RoleUploadListener {

    void onRoleUploaded();

    void onRoleUploadFailure(String msg);
}
