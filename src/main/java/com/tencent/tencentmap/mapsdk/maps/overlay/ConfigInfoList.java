/*
 * Wraps a list of ConfigInfo records as one Jce struct, with the list at tag 0, written as given
 * and read as required.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;

public final class ConfigInfoList extends JceStruct implements Cloneable {
	public ArrayList<ConfigInfo> configInfos = null;

	public ConfigInfoList() {
	}

	public void setConfigInfos(ArrayList<ConfigInfo> configInfos) {
		this.configInfos = configInfos;
	}

	/**
	 * Equality depends on the list alone, compared through JceUtil.equals.
	 */
	public boolean equals(Object o) {
		boolean result;
		if (o == null) {
			result = false;
		} else {
			ConfigInfoList other = (ConfigInfoList) o;
			result = JceUtil.equals(this.configInfos, other.configInfos);
		}
		return result;
	}

	public int hashCode() {
		// Returns 0 in every case, after printing the stack trace of an exception that is thrown
		// and caught at once.
		int i = 0;
		try {
			Exception ex = new Exception("Need define key first!");
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return i;
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return o;
	}

	public void writeTo(JceOutputStream out) {
		out.write(this.configInfos, 0);
	}

	/**
	 * A one-element sample list. Its blank ConfigInfo is passed to the stream's read so tag 0
	 * decodes as a list of ConfigInfo. It is built lazily on the first readFrom and shared by all
	 * instances.
	 */
	static ArrayList<ConfigInfo> defaultConfigInfos;

	public void readFrom(JceInputStream in) {
		if (defaultConfigInfos == null) {
			defaultConfigInfos = new ArrayList<ConfigInfo>();
			ConfigInfo configInfo = new ConfigInfo();
			defaultConfigInfos.add(configInfo);
		}
		this.configInfos = ((ArrayList<ConfigInfo>) in.read((Object) defaultConfigInfos, 0, true));
	}

	public void display(StringBuilder builder, int level) {
		new JceDisplayer(builder, level).display(this.configInfos, "vConfInfos");
	}

	public void displaySimple(StringBuilder builder, int level) {
		new JceDisplayer(builder, level).displaySimple(this.configInfos,
				false);
	}
}
