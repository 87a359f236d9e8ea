/*
 * Lists avatar motion kinds; AVATAR_MOTION_MAX's ordinal, 3, counts those before it.
 */
package jp.ixtanor.android.Avatar3D.SMS;

public enum AVATAR_MOTION {
	AVATAR_MOTION_WAIT,
	AVATAR_MOTION_WALK,
	AVATAR_MOTION_ACTION,
	AVATAR_MOTION_MAX,
};
