/*
 * Exposes a native avatar renderer, loaded from the AvatarActivity library, to Java as a set of
 * static calls. Almost every operation comes in two forms. One calls the private native method at
 * once on the calling thread. The other takes a GLSurfaceView and uses queueEvent to post the same
 * native call, which then runs later on that view's GL rendering thread. Enum arguments cross into
 * native code as their ordinal, and the getters call native code directly with no queued form; the
 * only Java-side state is the lookup table used by getItemOrder.
 */
package jp.ixtanor.android.Avatar3D.SMS;

import android.opengl.GLException;
import android.opengl.GLSurfaceView;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.ixtanor.android.Avatar3D.SMS.Exception.FileAnalizeException;

/**
 * Holds only static members and cannot be instantiated; every operation is reached through the
 * class itself.
 */
@SuppressWarnings("unused")
public class SMS {
	/**
	 * Lookup table for getItemOrder, whose result is an index into this array, so inserting,
	 * removing or reordering entries shifts the number returned for every later entry. It is
	 * package-private and not final, so other code in the package can replace the array or change
	 * its elements.
	 */
	static String ITEM_STRING[] =
	{
			"ITM",
			"ITM1",
			"ITM2",
			"ITM3",
			"BAG",
			"ACR",
			"ACU",
			"ACY",
			"ACH",
			"ACH1",
			"ACN",
			"ACG",
			"ACF",
			"ACL",
			"HAR",
			"SET",
			"ERO",
			"OUT",
			"ERI",
			"INN",
			"BTM",
			"SUZ",
			"BDY",
	};

	static {
		// Runs once, when the class is first initialized, so the native library is bound before
		// any native method below can be invoked; if the library cannot be found, loadLibrary
		// throws UnsatisfiedLinkError and the class fails to initialize.
		System.loadLibrary("AvatarActivity");
	}

	/**
	 * Private so no instance can be created; all use goes through the static methods.
	 */
	private SMS(){}

	/**
	 * Has an empty body, but calling it still forces class initialization, which loads the native
	 * library through the static block above.
	 */
	public static void Initialize(){

	}

	/**
	 * Returns the index of sType in ITEM_STRING, matched ignoring case, or ITEM_STRING.length (23)
	 * when there is no match. For example "acu" matches the seventh entry and yields 6, while
	 * "ACH1" yields 9, because "ACH" at index 8 is a different string. An empty or unknown string
	 * yields 23, and a null sType throws NullPointerException because equalsIgnoreCase is called
	 * on it.
	 */
	public static int getItemOrder(final String sType)
	{
		int n = 0;
		// The loop ends either by break on the first match or by running past the last entry,
		// which leaves n equal to the array length as the not-found value.
		while( n < ITEM_STRING.length ){
			if( sType.equalsIgnoreCase( ITEM_STRING[n] ) )break;
			n++;
		}
		return n;
	}

	/**
	 * Runs the native body change immediately on the calling thread, so an exception raised by the
	 * native call reaches this caller directly.
	 */
	public static void ChangeBody(final int nID, final String strModelName) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		jniChangeBody(nID, strModelName);
	}
	/**
	 * This queued form is the pattern every view-taking overload below follows: the anonymous
	 * Runnable captures the final arguments, and the native call runs later on the view's GL
	 * thread. The method returns as soon as the event is posted, so the caller gets neither the
	 * outcome nor any exception of the native call, whatever the throws clause declares.
	 */
	public static void ChangeBody(final GLSurfaceView view, final int nID, final String strModelName) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		// queueEvent hands the Runnable to the GLSurfaceView's render thread, which runs posted
		// events in the order they were queued. A direct overload called later from another thread
		// can therefore reach native code before an earlier queued call.
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniChangeBody(nID, strModelName);
			}
		});
	}

	/**
	 * nType crosses into native code as its ordinal, so the native side depends on the declaration
	 * order of BDY_TEX. Reordering those constants changes the value sent. strTexture is passed as
	 * the same array reference.
	 */
	public static void ChangeBodyTex(final int nID, final BDY_TEX nType, final String[] strTexture) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		jniChangeBodyTex(nID, nType.ordinal(), strTexture);
	}
	/**
	 * The array is captured by reference, not copied, so the native call sees any change made to
	 * strTexture after this method returns but before the render thread runs the event.
	 */
	public static void ChangeBodyTex(final GLSurfaceView view, final int nID, final BDY_TEX nType, final String[] strTexture) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniChangeBodyTex(nID, nType.ordinal(), strTexture);
			}
		});
	}

	/**
	 * Immediate form: it runs on whatever thread calls it, unlike the view overload below, which
	 * defers the same call to the GL thread.
	 */
	public static void DeleteAvatar(final int nID){
		jniDeleteAvatar(nID);
	}
	public static void DeleteAvatar(final GLSurfaceView view, final int nID){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniDeleteAvatar(nID);
			}
		});
	}

	/**
	 * The boolean is forwarded unchanged for avatar nID.
	 */
	public static void SetAvatarEnable(final int nID, final boolean b){
		jniSetAvatarEnable(nID, b);
	}
	public static void SetAvatarEnable(final GLSurfaceView view, final int nID, final boolean b){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetAvatarEnable(nID, b);
			}
		});
	}

	/**
	 * nNo is passed unchanged and nType goes across as ITEM_TYPE.ordinal(), so the value the
	 * native side receives follows the enum's declaration order.
	 */
	public static void ChangeItem(final int nNo, final ITEM_TYPE nType, final String strModelName, final String strTextureName) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		jniChangeItem(nNo, nType.ordinal(), strModelName, strTextureName);
	}
	public static void ChangeItem(final GLSurfaceView view, final int nNo, final ITEM_TYPE nType, final String strModelName, final String strTextureName) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniChangeItem(nNo, nType.ordinal(), strModelName, strTextureName);
			}
		});
	}

	/**
	 * Uses the same nNo and ordinal encoding as ChangeItem.
	 */
	public static void DeleteItem(final int nNo, final ITEM_TYPE nType){
		jniDeleteItem(nNo, nType.ordinal());
	}
	public static void DeleteItem(final GLSurfaceView view, final int nNo, final ITEM_TYPE nType){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniDeleteItem(nNo, nType.ordinal());
			}
		});
	}

	/**
	 * Both name strings are forwarded as given, and the item is identified by nNo and the
	 * ITEM_TYPE ordinal, the same way as in ChangeItem.
	 */
	public static void BindNull(final int nNo, final ITEM_TYPE nType, final String strNullName, final String strMeshName){
		jniBindNull(nNo, nType.ordinal(), strNullName, strMeshName);
	}
	public static void BindNull(final GLSurfaceView view, final int nNo, final ITEM_TYPE nType, final String strNullName, final String strMeshName){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniBindNull(nNo, nType.ordinal(), strNullName, strMeshName);
			}
		});
	}

	/**
	 * nFlag is an int forwarded unchanged; nothing on the Java side checks its range.
	 */
	public static void SetHideFlag(final int nNo, final int nFlag){
		jniSetHideFlag(nNo, nFlag);
	}
	public static void SetHideFlag(final GLSurfaceView view, final int nNo, final int nFlag){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetHideFlag(nNo, nFlag);
			}
		});
	}

	/**
	 * ChangeFg and ChangeBg below follow the same pattern: an index plus a texture name, forwarded
	 * without checks. The direct forms surface native exceptions to the caller, and the queued
	 * forms do not.
	 */
	public static void ChangeFg(final int nNo, final String strTextureName) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		jniChangeFg(nNo, strTextureName);
	}
	public static void ChangeFg(final GLSurfaceView view, final int nNo, final String strTextureName) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniChangeFg(nNo, strTextureName);
			}
		});
	}

	public static void ChangeBg(final int nNo, final String strTextureName) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		jniChangeBg(nNo, strTextureName);
	}
	public static void ChangeBg(final GLSurfaceView view, final int nNo, final String strTextureName) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniChangeBg(nNo, strTextureName);
			}
		});
	}

	/**
	 * DeleteFg and DeleteBg take only the index and have no declared exceptions.
	 */
	public static void DeleteFg(final int nNo){
		jniDeleteFg(nNo);
	}
	public static void DeleteFg(final GLSurfaceView view, final int nNo){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniDeleteFg(nNo);
			}
		});
	}

	public static void DeleteBg(final int nNo){
		jniDeleteBg(nNo);
	}
	public static void DeleteBg(final GLSurfaceView view, final int nNo){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniDeleteBg(nNo);
			}
		});
	}

	/**
	 * Shortcut for SetAnimation with motion fixed to AVATAR_MOTION_ACTION, so it always sends that
	 * constant's ordinal.
	 */
	public static void SetAnimation_Action(final int nNo, final String strAnimation) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		jniSetAnimation(nNo, AVATAR_MOTION.AVATAR_MOTION_ACTION.ordinal(), strAnimation);
	}
	public static void SetAnimation_Action(final GLSurfaceView view, final int nNo, final String strAnimation) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetAnimation(nNo, AVATAR_MOTION.AVATAR_MOTION_ACTION.ordinal(), strAnimation);
			}
		});
	}

	/**
	 * General form: motion.ordinal() is evaluated here on the calling thread, so a null motion
	 * throws NullPointerException before native code runs.
	 */
	public static void SetAnimation(final int nNo, final AVATAR_MOTION motion, final String strAnimation) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		jniSetAnimation(nNo, motion.ordinal(), strAnimation);
	}
	/**
	 * In this queued form motion.ordinal() is evaluated only when the Runnable runs. A null motion
	 * therefore fails on the GL thread rather than in the caller, and the same holds for every
	 * queued overload that takes an enum.
	 */
	public static void SetAnimation(final GLSurfaceView view, final int nNo, final AVATAR_MOTION motion, final String strAnimation) throws FileNotFoundException, FileAnalizeException, IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetAnimation(nNo, motion.ordinal(), strAnimation);
			}
		});
	}

	/**
	 * Same fixed-motion shortcut as SetAnimation_Action, applied to jniChangeAnimation.
	 */
	public static void ChangeAnimation_Action(final int nNo){
		jniChangeAnimation(nNo, AVATAR_MOTION.AVATAR_MOTION_ACTION.ordinal());
	}
	public static void ChangeAnimation_Action(final GLSurfaceView view, final int nNo){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniChangeAnimation(nNo, AVATAR_MOTION.AVATAR_MOTION_ACTION.ordinal());
			}
		});
	}

	public static void ChangeAnimation(final int nNo, final AVATAR_MOTION motion){
		jniChangeAnimation(nNo, motion.ordinal());
	}
	public static void ChangeAnimation(final GLSurfaceView view, final int nNo, final AVATAR_MOTION motion){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniChangeAnimation(nNo, motion.ordinal());
			}
		});
	}

	/**
	 * Same fixed-motion shortcut, applied to jniDeleteAnimation.
	 */
	public static void DeleteAnimation_Action(final int nNo){
		jniDeleteAnimation(nNo, AVATAR_MOTION.AVATAR_MOTION_ACTION.ordinal());
	}
	public static void DeleteAnimation_Action(final GLSurfaceView view, final int nNo){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniDeleteAnimation(nNo, AVATAR_MOTION.AVATAR_MOTION_ACTION.ordinal());
			}
		});
	}

	public static void DeleteAnimation(final int nNo, final AVATAR_MOTION motion){
		jniDeleteAnimation(nNo, motion.ordinal());
	}
	public static void DeleteAnimation(final GLSurfaceView view, final int nNo, final AVATAR_MOTION motion){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniDeleteAnimation(nNo, motion.ordinal());
			}
		});
	}

	/**
	 * Forwards f unchanged for avatar nID; no range is enforced here.
	 */
	public static void setNoahFactor(final int nID, final float f)
	{
		jniSetNoahFactor(nID, f);
	}
	public static void setNoahFactor(final GLSurfaceView view, final int nID, final float f)
	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetNoahFactor(nID, f);
			}
		});
	}

	/**
	 * Runs native setup for nID at once. The native method returns a boolean, which this wrapper
	 * does not pass back to the caller.
	 */
	public static void SetupAvatar(final int nID) throws GLException{
		jniSetupAvatar(nID);
	}
	public static void SetupAvatar(final GLSurfaceView view, final int nID) throws GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetupAvatar(nID);
			}
		});
	}

	/**
	 * Uses the same ITEM_TYPE ordinal encoding as the item methods, with nID in the first
	 * position.
	 */
	public static void SetOpaque(final int nID, final ITEM_TYPE nType, final boolean bOpaque){
		jniSetOpaque(nID, nType.ordinal(), bOpaque);
	}
	public static void SetOpaque(final GLSurfaceView view, final int nID, final ITEM_TYPE nType, final boolean bOpaque){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetOpaque(nID, nType.ordinal(), bOpaque);
			}
		});
	}

	/**
	 * Only a queued form exists, so touch input always reaches native code on the GL thread, in
	 * order with the other queued events; action, x and y are passed as received.
	 */
	public static void OnTouch(final GLSurfaceView view, final int action, final float x, final float y){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniOnTouch(action, x, y);
			}
		});
	}
	
	/**
	 * In the direct form any exception comes from the native call itself, on the calling thread;
	 * strRoot is forwarded as given.
	 */
	public static void OnInitialize(final String strRoot) throws GLException, Exception{
		jniOnInitialize(strRoot);
	}
	public static void OnInitialize(final GLSurfaceView view, final String strRoot) throws GLException, Exception{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniOnInitialize(strRoot);
			}
		});
	}

	/**
	 * SetViewPort and SetWindowRect take left, top, width and height in that order and forward
	 * them without checking sign or size.
	 */
	public static void SetViewPort(final int left, final int top, final int w, final int h){
		jniSetViewPort(left, top, w, h);
	}
	public static void SetViewPort(final GLSurfaceView view, final int left, final int top, final int w, final int h){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetViewPort(left, top, w, h);
			}
		});
	}
	public static void SetWindowRect(final int left, final int top, final int w, final int h){
		jniSetWindowRect(left, top, w, h);
	}
	public static void SetWindowRect(final GLSurfaceView view, final int left, final int top, final int w, final int h){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWindowRect(left, top, w, h);
			}
		});
	}

	/**
	 * Read-only queries have no queued form. They call native code on the caller's thread and
	 * return its value at once, so a value read right after a queued setter call may not yet
	 * reflect that setter.
	 */
	public static int GetMotionStatus(final int nID){ return jniGetMotionStatus(nID); }
	public static int GetAnimFrameCurrent(final int nID){ return jniGetAnimFrameCurrent(nID); }
	public static int GetAnimFrameMax(final int nID)	{ return jniGetAnimFrameMax(nID); }

	/**
	 * Each of the nine Local setters below forwards one float for avatar nID to its own native
	 * method; their queued forms differ only in which native method they call.
	 */
	public static void SetLocal_ScaleX(final int nID, final float f)	{ jniSetLocal_ScaleX(nID, f); }
	public static void SetLocal_ScaleX(final GLSurfaceView view, final int nID, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_ScaleX(nID, f);
			}
		});
	}
	public static void SetLocal_ScaleY(final int nID, final float f)	{ jniSetLocal_ScaleY(nID, f); }
	public static void SetLocal_ScaleY(final GLSurfaceView view, final int nID, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_ScaleY(nID, f);
			}
		});
	}
	public static void SetLocal_ScaleZ(final int nID, final float f)	{ jniSetLocal_ScaleZ(nID, f); }
	public static void SetLocal_ScaleZ(final GLSurfaceView view, final int nID, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_ScaleZ(nID, f);
			}
		});
	}
	public static void SetLocal_TransX(final int nID, final float f)	{ jniSetLocal_TransX(nID, f); }
	public static void SetLocal_TransX(final GLSurfaceView view, final int nID, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_TransX(nID, f);
			}
		});
	}
	public static void SetLocal_TransY(final int nID, final float f)	{ jniSetLocal_TransY(nID, f); }
	public static void SetLocal_TransY(final GLSurfaceView view, final int nID, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_TransY(nID, f);
			}
		});
	}
	public static void SetLocal_TransZ(final int nID, final float f)	{ jniSetLocal_TransZ(nID, f); }
	public static void SetLocal_TransZ(final GLSurfaceView view, final int nID, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_TransZ(nID, f);
			}
		});
	}
	public static void SetLocal_RotateX(final int nID, final float f)	{ jniSetLocal_RotateX(nID, f); }
	public static void SetLocal_RotateX(final GLSurfaceView view, final int nID, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_RotateX(nID, f);
			}
		});
	}
	public static void SetLocal_RotateY(final int nID, final float f)	{ jniSetLocal_RotateY(nID, f); }
	public static void SetLocal_RotateY(final GLSurfaceView view, final int nID, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_RotateY(nID, f);
			}
		});
	}
	public static void SetLocal_RotateZ(final int nID, final float f)	{ jniSetLocal_RotateZ(nID, f); }
	public static void SetLocal_RotateZ(final GLSurfaceView view, final int nID, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_RotateZ(nID, f);
			}
		});
	}
	/**
	 * mat is handed to native code as the same array; nothing on the Java side checks its length.
	 */
	public static void SetLocal_Matrix(final int nID, final float[] mat)	{ jniSetLocal_Matrix(nID, mat); }
	/**
	 * Captures mat by reference, so reusing or editing the array before the GL thread runs the
	 * event changes what the native call receives.
	 */
	public static void SetLocal_Matrix(final GLSurfaceView view, final int nID, final float[] mat)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetLocal_Matrix(nID, mat);
			}
		});
	}
	/**
	 * Two getters that return native float arrays for avatar nID, one through
	 * jniGetLocal_Matrix_xyz and one through jniGetLocal_Matrix_yxz. Both run immediately on the
	 * caller's thread.
	 */
	public static float[] GetLocal_Matrix_xyz(final int nID)		{ return jniGetLocal_Matrix_xyz(nID); }
	public static float[] GetLocal_Matrix_yxz(final int nID)		{ return jniGetLocal_Matrix_yxz(nID); }

	/**
	 * The World setters mirror the Local ones but take no avatar ID, only the value.
	 */
	public static void SetWorld_ScaleX(final float f)	{ jniSetWorld_ScaleX(f); }
	public static void SetWorld_ScaleX(final GLSurfaceView view, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_ScaleX(f);
			}
		});
	}
	public static void SetWorld_ScaleY(final float f)	{ jniSetWorld_ScaleY(f); }
	public static void SetWorld_ScaleY(final GLSurfaceView view, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_ScaleY(f);
			}
		});
	}
	public static void SetWorld_ScaleZ(final float f)	{ jniSetWorld_ScaleZ(f); }
	public static void SetWorld_ScaleZ(final GLSurfaceView view, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_ScaleZ(f);
			}
		});
	}
	public static void SetWorld_TransX(final float f)	{ jniSetWorld_TransX(f); }
	public static void SetWorld_TransX(final GLSurfaceView view, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_TransX(f);
			}
		});
	}
	public static void SetWorld_TransY(final float f)	{ jniSetWorld_TransY(f); }
	public static void SetWorld_TransY(final GLSurfaceView view, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_TransY(f);
			}
		});
	}
	public static void SetWorld_TransZ(final float f)	{ jniSetWorld_TransZ(f); }
	public static void SetWorld_TransZ(final GLSurfaceView view, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_TransZ(f);
			}
		});
	}
	public static void SetWorld_RotateX(final float f)	{ jniSetWorld_RotateX(f); }
	public static void SetWorld_RotateX(final GLSurfaceView view, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_RotateX(f);
			}
		});
	}
	public static void SetWorld_RotateY(final float f)	{ jniSetWorld_RotateY(f); }
	public static void SetWorld_RotateY(final GLSurfaceView view, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_RotateY(f);
			}
		});
	}
	public static void SetWorld_RotateZ(final float f)	{ jniSetWorld_RotateZ(f); }
	public static void SetWorld_RotateZ(final GLSurfaceView view, final float f)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_RotateZ(f);
			}
		});
	}
	/**
	 * As with SetLocal_Matrix, the array goes across unchanged, and the queued form captures it by
	 * reference.
	 */
	public static void SetWorld_Matrix(final float[] mat)	{ jniSetWorld_Matrix(mat); }
	public static void SetWorld_Matrix(final GLSurfaceView view, final float[] mat)	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetWorld_Matrix(mat);
			}
		});
	}
	/**
	 * World counterparts of the Local matrix getters, with no ID; both are direct calls.
	 */
	public static float[] GetWorld_Matrix_xyz()		{ return jniGetWorld_Matrix_xyz(); }
	public static float[] GetWorld_Matrix_yxz()		{ return jniGetWorld_Matrix_yxz(); }

	/**
	 * The direct form names its second coordinate y and passes it as the third native argument.
	 */
	public static void Walk2D(final int nID, final float x, final float y, final float speed){
		jniWalk2D(nID, x, y, speed);
	}
	/**
	 * The queued form names its second coordinate z but passes it in the same position as y in the
	 * direct form. Both overloads therefore send the same argument layout to jniWalk2D.
	 */
	public static void Walk2D(final GLSurfaceView view, final int nID, final float x, final float z, final float speed) {
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniWalk2D(nID, x, z, speed);
			}
		});
	}
	public static void Walk3D(final int nID, final float x, final float y, final float speed){
		jniWalk3D(nID, x, y, speed);
	}
	/**
	 * Same naming difference as Walk2D: x and z here line up with x and y in the direct form.
	 */
	public static void Walk3D(final GLSurfaceView view, final int nID, final float x, final float z, final float speed) {
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniWalk3D(nID, x, z, speed);
			}
		});
	}

	/**
	 * vecEye and vecRot go to native code as the given arrays, and the queued form captures them
	 * by reference.
	 */
	public static void SetCamera_Rot(final int nID, final float[] vecEye, final float[] vecRot){
		jniSetCamera_Rot(nID, vecEye, vecRot);
	}
	public static void SetCamera_Rot(final GLSurfaceView view, final int nID, final float[] vecEye, final float[] vecRot){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetCamera_Rot(nID, vecEye, vecRot);
			}
		});
	}

	/**
	 * Three vectors are passed as arrays, with no length check on the Java side.
	 */
	public static void SetCamera_LookAt(final int nID, final float[] vecEye, final float[] vecLookAt, final float[] vecUp){
		jniSetCamera_LookAt(nID, vecEye, vecLookAt, vecUp);
	}
	public static void SetCamera_LookAt(final GLSurfaceView view, final int nID, final float[] vecEye, final float[] vecLookAt, final float[] vecUp){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetCamera_LookAt(nID, vecEye, vecLookAt, vecUp);
			}
		});
	}
	
	public static void SetCamera_Matrix(final int nID, final float[] mat){
		jniSetCamera_Matrix(nID, mat);
	}
	public static void SetCamera_Matrix(final GLSurfaceView view, final int nID, final float[] mat){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetCamera_Matrix(nID, mat);
			}
		});
	}
	
	/**
	 * Returns the native float array for camera nID immediately. There is no queued form, so a
	 * matrix set through a pending queued call is not yet visible.
	 */
	public static float[] GetCamera_Matrix(final int nID){
		return jniGetCamera_Matrix(nID);
	}

	/**
	 * The projection setters take no ID; the matrix, FoV and rectangle variants each go to a
	 * separate native method.
	 */
	public static void SetProjection_Matrix(final float[] mat){
		jniSetProjection_Matrix(mat);
	}
	public static void SetProjection_Matrix(final GLSurfaceView view, final float[] mat){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetProjection_Matrix(mat);
			}
		});
	}
	
	/**
	 * This one-argument overload calls the one-argument native method. The four-argument overload
	 * below uses a distinct native overload that also takes aspect, near and far.
	 */
	public static void SetProjection_FoV(final float fov)
	{
		jniSetProjection_FoV(fov);
	}
	public static void SetProjection_FoV(final GLSurfaceView view, final float fov)
	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetProjection_FoV(fov);
			}
		});
	}
	public static void SetProjection_FoV(final float fov, final float aspect, final float near, final float far)
	{
		jniSetProjection_FoV(fov, aspect, near, far);
	}
	public static void SetProjection_FoV(final GLSurfaceView view, final float fov, final float aspect, final float near, final float far)
	{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetProjection_FoV(fov, aspect, near, far);
			}
		});
	}
	
	/**
	 * The parameters of both SetProjection_Rect forms are not declared final. They are still
	 * effectively final, which the anonymous Runnable in the queued form needs in order to capture
	 * them.
	 */
	public static void SetProjection_Rect(float left, float right, float bottom, float top, float near, float far){
		jniSetProjection_Rect(left, right, bottom, top, near, far);
	}
	public static void SetProjection_Rect(final GLSurfaceView view, float left, float right, float bottom, float top, float near, float far){
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniSetProjection_Rect(left, right, bottom, top, near, far);
			}
		});
	}
	
	/**
	 * Returns the native projection array directly on the caller's thread.
	 */
	public static float[] GetProjection_Matrix(){
		return jniGetProjection_Matrix();
	}

	/**
	 * Only a direct form exists: it runs jniOnRender on whichever thread calls it, and nothing
	 * here queues it.
	 */
	public static void OnRender(){
		jniOnRender();
	}
	
	/**
	 * The three flags are forwarded by position in FG, avatar, BG order, so swapping arguments
	 * changes which flag the native side reads without any compile error.
	 */
	public static void TakePicture_SetRenderMode(final boolean bFG, final boolean bAvatar, final boolean bBG) throws IOException, GLException{
		jniTakePicture_SetRenderMode(bFG, bAvatar, bBG);
	}
	public static void TakePicture_SetRenderMode(final GLSurfaceView view,final boolean bFG, final boolean bAvatar, final boolean bBG) throws IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniTakePicture_SetRenderMode(bFG, bAvatar, bBG);
			}
		});
	}
	/**
	 * sFilePath is forwarded as given. In the queued form the native call runs only when the GL
	 * thread reaches the event, so any output it writes may not exist yet when that overload
	 * returns.
	 */
	public static void TakePicture_BMP(final String sFilePath) throws IOException, GLException{
		jniTakePicture_BMP(sFilePath);
	}
	public static void TakePicture_BMP(final GLSurfaceView view, final String sFilePath) throws IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniTakePicture_BMP(sFilePath);
			}
		});
	}
	
	/**
	 * nQuality is forwarded with no range check on the Java side.
	 */
	public static void TakePicture_JPEG(final String sFilePath, final int nQuality) throws IOException, GLException{
		jniTakePicture_JPEG(sFilePath, nQuality);
	}
	public static void TakePicture_JPEG(final GLSurfaceView view, final String sFilePath, final int nQuality) throws IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniTakePicture_JPEG(sFilePath, nQuality);
			}
		});
	}
	
	/**
	 * GIF and AGIF both take an nColor int forwarded unchanged; they differ only in the native
	 * method called.
	 */
	public static void TakePicture_GIF(final String sFilePath, final int nColor) throws IOException, GLException{
		jniTakePicture_GIF(sFilePath, nColor);
	}
	public static void TakePicture_GIF(final GLSurfaceView view, final String sFilePath, final int nColor) throws IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniTakePicture_GIF(sFilePath, nColor);
			}
		});
	}
	
	public static void TakePicture_AGIF(final String sFilePath, final int nColor) throws IOException, GLException{
		jniTakePicture_AGIF(sFilePath, nColor);
	}
	public static void TakePicture_AGIF(final GLSurfaceView view, final String sFilePath, final int nColor) throws IOException, GLException{
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				jniTakePicture_AGIF(sFilePath, nColor);
			}
		});
	}
	
	/**
	 * The error accessors are direct calls with no queued form. Any error state set by a queued
	 * native call can be seen only after the GL thread has run that call.
	 */
	public static boolean IsError()				{ return jniIsError(); }
	public static int GetErrorCode()			{ return jniGetErrorCode(); }
	public static void SetErrorCode(int code)	{ jniSetErrorCode(code); }
	public static String GetErrorMsg()			{ return jniGetErrorMsg(); }
	public static void AddErrorMsg(String msg)	{ jniAddErrorMsg(msg); }
	public static void ClearError()				{ jniClearError(); }
	
	/**
	 * Direct read of a native value, returned as produced.
	 */
	public static int GetFPS(){
		return jniGetFPS();
	}
	public static String GetDebugString(){
		return jniGetDebugString();
	}
	
	/**
	 * This overload passes the screen vector together with vecPlane and vecNormal, while the
	 * one-array overload below passes only the screen vector. Both return the native result array
	 * directly.
	 */
	public static float[] Screen2World(float[] vecScreen, float[] vecPlane, float[] vecNormal){
		return jniScreen2World(vecScreen, vecPlane, vecNormal);
	}
	
	public static float[] Screen2World(float[] vecScreen){
		return jniScreen2World(vecScreen);
	}
	
	/**
	 * Single-array direct call, returning the native result as is.
	 */
	public static float[] World2Screen(float[] vecWorld){
		return jniWorld2Screen(vecWorld);
	}

	/**
	 * Native entry points, bound to the AvatarActivity library loaded in the static block. Being
	 * private, they are reached only through the wrappers above. Parameter names here play no part
	 * in binding; only method names and signatures do.
	 */
	private static native void jniAddErrorMsg(String msg);
	private static native void jniBindNull(final int nNo, final int nType, final String strNullName, final String strMeshName);
	private static native void jniChangeAnimation(final int nNo, final int nMotion);
	private static native void jniChangeBg(final int nNo, final String strTextureName);
	private static native void jniChangeBody(final int nID, final String strModelName);
	private static native void jniChangeBodyTex(final int nID, final int nType, final String[] strTexture);
	private static native void jniChangeFg(final int nNo, final String strTextureName);
	private static native void jniChangeItem(final int nNo, final int nType, final String strModelName, final String strTextureName);
	private static native void jniClearError();
	private static native void jniDeleteAnimation(final int nNo, final int nMotion);
	private static native void jniDeleteAvatar(final int nID);
	private static native void jniDeleteBg(final int nNo);
	private static native void jniDeleteFg(final int nNo);
	private static native void jniDeleteItem(final int nNo, final int nType);
	private static native int jniGetAnimFrameCurrent(final int nID);
	private static native int jniGetAnimFrameMax(final int nID);
	private static native float[] jniGetCamera_Matrix(final int nID);
	private static native String jniGetDebugString();
	private static native int jniGetErrorCode();
	private static native String jniGetErrorMsg();
	private static native int jniGetFPS();
	private static native float[] jniGetLocal_Matrix_xyz(int nID);
	private static native float[] jniGetLocal_Matrix_yxz(int nID);
	private static native int jniGetMotionStatus(int nID);
	private static native float[] jniGetProjection_Matrix();
	private static native float[] jniGetWorld_Matrix_xyz();
	private static native float[] jniGetWorld_Matrix_yxz();
	private static native boolean jniIsError();
	private static native void jniOnInitialize(final String strRoot);
	private static native void jniOnRender();
	private static native void jniOnTouch(final int action, final float x, final float y);
	private static native float[] jniScreen2World(float[] vecScreen);
	private static native float[] jniScreen2World(float[] vecScreen, float[] vecPlane, float[] vecNormal);
	private static native void jniSetAnimation(final int nNo, final int nMotion, final String strAnimation);
	private static native void jniSetAvatarEnable(final int nID, final boolean b);
	private static native void jniSetCamera_LookAt(final int nID, final float[] vecEye, final float[] vecLookAt, final float[] vecUp);
	private static native void jniSetCamera_Matrix(final int nID, final float[] matView);
	private static native void jniSetCamera_Rot(final int nID, final float[] vecEye, final float[] vecRot);
	private static native void jniSetErrorCode(int code);
	private static native void jniSetHideFlag(final int nNo, final int nFlag);
	private static native void jniSetLocal_Matrix(int nID, final float[] mat);
	private static native void jniSetLocal_RotateX(int nID, final float f);
	private static native void jniSetLocal_RotateY(int nID, final float f);
	private static native void jniSetLocal_RotateZ(int nID, final float f);
	private static native void jniSetLocal_ScaleX(int nID, final float f);
	private static native void jniSetLocal_ScaleY(int nID, final float f);
	private static native void jniSetLocal_ScaleZ(int nID, final float f);
	private static native void jniSetLocal_TransX(int nID, final float f);
	private static native void jniSetLocal_TransY(int nID, final float f);
	private static native void jniSetLocal_TransZ(int nID, final float f);
	private static native void jniSetNoahFactor(int nID, float f);
	private static native void jniSetOpaque(int nID, int nType, boolean b);
	private static native void jniSetProjection_FoV(final float fov);
	/**
	 * Overloads the one-argument jniSetProjection_FoV above; the two differ only in their
	 * parameter lists.
	 */
	private static native void jniSetProjection_FoV(final float fov, final float aspect, final float near, final float far);
	private static native void jniSetProjection_Matrix(final float[] mat);
	private static native void jniSetProjection_Rect(float left, float right, float bottom, float top, float near, float far);
	private static native void jniSetViewPort(final int left, final int top, final int w, final int h);
	private static native void jniSetWindowRect(final int left, final int top, final int w, final int h);
	private static native void jniSetWorld_Matrix(final float[] mat);
	private static native void jniSetWorld_RotateX(final float f);
	private static native void jniSetWorld_RotateY(final float f);
	private static native void jniSetWorld_RotateZ(final float f);
	private static native void jniSetWorld_ScaleX(final float f);
	private static native void jniSetWorld_ScaleY(final float f);
	private static native void jniSetWorld_ScaleZ(final float f);
	private static native void jniSetWorld_TransX(final float f);
	private static native void jniSetWorld_TransY(final float f);
	private static native void jniSetWorld_TransZ(final float f);
	/**
	 * Declared to return boolean, the only non-query native here with a return value.
	 */
	private static native boolean jniSetupAvatar(final int nID);
	private static native void jniTakePicture_AGIF(final String sFilePath, final int nColor);
	private static native void jniTakePicture_BMP(final String sFilePath);
	private static native void jniTakePicture_GIF(final String sFilePath, final int nColor);
	private static native void jniTakePicture_Initialize();
	private static native void jniTakePicture_JPEG(final String sFilePath, final int nQuality);
	private static native void jniTakePicture_SetRenderMode(final boolean bFG, final boolean bAvatar, final boolean bBG);
	private static native void jniWalk2D(int nID, float x, float y, float speed);
	private static native void jniWalk3D(int nID, float x, float y, float speed);
	private static native float[] jniWorld2Screen(float[] vecWorld);
}
