/*
 * Four public string fields carry the update-check reply; each stays null until it is set.
 */
package com.selvaFen;

/**
 * 版本信息: the reply of the update check (getVersion.shtml), filled by fastjson.
 */
public class Urlentity {
	public String version;
	public String flag;
	public String dis;
	public String url;
}
