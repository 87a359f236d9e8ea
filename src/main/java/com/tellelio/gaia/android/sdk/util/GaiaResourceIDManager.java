/*
 * Holds integer Android resource ids for the SDK in one instance that is created eagerly and
 * reached only through _getInstance, because the constructor is private. Each setter only stores
 * its value, with no validation or locking, so callers must set an id before anything reads it. Of
 * the eighteen ids, only the site id, the small logo and the four menu buttons can be read back
 * through this class.
 */
package com.tellelio.gaia.android.sdk.util;

/**
 * SDKが使うリソースIDを保持する
 * <br>
 * The ids are set by initAll; an id never set is 0.
 */
public class GaiaResourceIDManager {

	private int environment;
	private int applicationID;
	private int applicationFullName;
	private int applicationSiteID;
	/**
	 * Image ids; game, menu and close each keep a separate Dim id next to their normal one.
	 */
	private int gaiaLogo;
	private int gaiaLogoS;
	private int gaiaGame;
	private int gaiaGameDim;
	private int gaiaMenu;
	private int gaiaMenuDim;
	private int gaiaBar;
	private int gaiaClose;
	private int gaiaCloseDim;
	private int gaiaHeader;
	/**
	 * Menu button ids, the only group here in which every member has a getter.
	 */
	private int menuBack;
	private int menuClose;
	private int menuMygame;
	private int menuRefresh;

	/**
	 * Created at class initialization, so every caller of _getInstance shares this one object.
	 */
	private static GaiaResourceIDManager instance = new GaiaResourceIDManager();

	private GaiaResourceIDManager() {
	}

	public static GaiaResourceIDManager _getInstance() {
		return instance;
	}

	public void _setEnvironment(int environment) {
		this.environment = environment;
	}

	public void _setApplicationID(int applicationID) {
		this.applicationID = applicationID;
	}

	public void _setApplicationFullName(int applicationFullName) {
		this.applicationFullName = applicationFullName;
	}

	public void _setApplicationSiteID(int applicationSiteID) {
		this.applicationSiteID = applicationSiteID;
	}

	public int _getApplicationSiteID() {
		return applicationSiteID;
	}

	public void _setGaiaLogo(int gaiaLogo) {
		this.gaiaLogo = gaiaLogo;
	}

	public void _setGaiaLogoS(int gaiaLogoS) {
		this.gaiaLogoS = gaiaLogoS;
	}

	public int _getGaiaLogoS() {
		return gaiaLogoS;
	}

	public void _setGaiaGame(int gaiaGame) {
		this.gaiaGame = gaiaGame;
	}

	public void _setGaiaGameDim(int gaiaGameDim) {
		this.gaiaGameDim = gaiaGameDim;
	}

	public void _setGaiaMenu(int gaiaMenu) {
		this.gaiaMenu = gaiaMenu;
	}

	public void _setGaiaMenuDim(int gaiaMenuDim) {
		this.gaiaMenuDim = gaiaMenuDim;
	}

	public void _setGaiaBar(int gaiaBar) {
		this.gaiaBar = gaiaBar;
	}

	public void _setGaiaClose(int gaiaClose) {
		this.gaiaClose = gaiaClose;
	}

	public void _setGaiaCloseDim(int gaiaCloseDim) {
		this.gaiaCloseDim = gaiaCloseDim;
	}

	public void _setGaiaHeader(int gaiaHeader) {
		this.gaiaHeader = gaiaHeader;
	}

	public void _setMenuBack(int menuBack) {
		this.menuBack = menuBack;
	}

	public int _getMenuBack() {
		return menuBack;
	}

	public void _setMenuClose(int menuClose) {
		this.menuClose = menuClose;
	}

	public int _getMenuClose() {
		return menuClose;
	}

	public void _setMenuMygame(int menuMygame) {
		this.menuMygame = menuMygame;
	}

	public int _getMenuMygame() {
		return menuMygame;
	}

	public void _setMenuRefresh(int menuRefresh) {
		this.menuRefresh = menuRefresh;
	}

	public int _getMenuRefresh() {
		return menuRefresh;
	}
}
