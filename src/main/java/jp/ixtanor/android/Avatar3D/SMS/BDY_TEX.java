/*
 * Lists body texture slots; BDY_TEX_MAX's ordinal, 5, counts those before it.
 */
package jp.ixtanor.android.Avatar3D.SMS;

public enum BDY_TEX {
	BDY_TEX_TOP,
	BDY_TEX_BTM,
	BDY_TEX_HND,
	BDY_TEX_HED,
	BDY_TEX_HND_L,
	BDY_TEX_MAX,
	
};
