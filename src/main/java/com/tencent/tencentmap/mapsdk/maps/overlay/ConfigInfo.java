/*
 * Holds a config entry's name, version and data flag, and converts it to and from the Jce tagged
 * format with tags 0, 1 and 2. On read, name and version are required, while a missing data flag
 * keeps the current value. equals compares all three fields, and hashCode returns 0 after printing
 * a stack trace.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

/**
 * <p>
 * 配置信息
 * </p>
 * 
 */
public final class ConfigInfo extends JceStruct implements Cloneable {

	public String name;

	public int version;

	public int dataFlag;

	public ConfigInfo() {
		this.name = "";

		this.version = 0;

		this.dataFlag = 0;
	}

	public boolean equals(Object o) {
		boolean b = false;
		if (o == null)
			return false;
		ConfigInfo oConfig = (ConfigInfo) o;
		// Name, version and data flag must all match through JceUtil.equals.
		b = (JceUtil.equals(this.name, oConfig.name)
				&& JceUtil.equals(this.version, oConfig.version) && JceUtil.equals(
				this.dataFlag, oConfig.dataFlag));

		return b;
	}

	public int hashCode() {

		try {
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
		_os.write(this.name, 0);
		_os.write(this.version, 1);
		_os.write(this.dataFlag, 2);
	}

	public void readFrom(JceInputStream _is) {
		this.name = _is.readString(0, true);
		this.version = _is.read(this.version, 1, true);
		// The data flag is optional, so the constructor's 0 is the result when tag 2 is absent.
		this.dataFlag = _is.read(this.dataFlag, 2, false);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.name, "sName");
		_ds.display(this.version, "iVersion");
		_ds.display(this.dataFlag, "iDataFlag");
	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.name, true);
		_ds.displaySimple(this.version, true);
		_ds.displaySimple(this.dataFlag, false);
	}

}
