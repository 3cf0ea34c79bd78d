/*
 * Carries a config reply: a result code at tag 0 and an optional list of ConfigData items at tag
 * 1, encoded and decoded in the Jce tagged format. readFrom requires the result code but lets the
 * list be absent. writeTo matches this by leaving the list out when it is null.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;

/**
 * <p>
 * 配置项回包
 * </p>
 * 
 */
public final class ConfigResponse extends JceStruct implements Cloneable {
	public int resultCode;

	public ArrayList<ConfigData> configs;

	public ConfigResponse() {
		this.resultCode = 0;

		this.configs = null;
	}

	public boolean equals(Object o) {
		boolean b = false;
		if (o == null)
			return false;
		ConfigResponse oConfig = (ConfigResponse) o;
		// Two responses match only when the result code and the list both agree under
		// JceUtil.equals.
		b = (JceUtil.equals(this.resultCode, oConfig.resultCode) && JceUtil
				.equals(this.configs, oConfig.configs));

		return b;
	}

	public int hashCode() {

		try {
			// Every instance hashes to 0; the thrown and caught exception only prints a stack
			// trace.
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public Object clone() {
		Object o = null;
		try {
			o = (Object) super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return o;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.resultCode, 0);
		if (null != this.configs) {
			_os.write(this.configs, 1);
		}
	}

	/**
	 * A sample list holding one blank ConfigData, which tells the stream how to decode the entries
	 * of tag 1. It is built once on the first read and shared across instances.
	 */
	static ArrayList<ConfigData> defaultConfigs;

	public void readFrom(JceInputStream _is) {
		this.resultCode = _is.read(this.resultCode, 0, true);
		if (defaultConfigs == null) {
			defaultConfigs = new ArrayList<ConfigData>();
			ConfigData tmp = new ConfigData();
			defaultConfigs.add(tmp);
		}
		this.configs = ((ArrayList<ConfigData>) _is.read((Object) defaultConfigs, 1, false));
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.resultCode, "");
		_ds.display(this.configs, "vConfInfos");
	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.resultCode, true);
		_ds.displaySimple(this.configs, false);
	}
}
