/*
 * Holds one configuration item (name, type, update flag, version, zip flag, raw bytes and remark)
 * and converts it to and from the Jce tagged stream format. writeTo and readFrom use tags 0 to 6
 * in field order, so both sides must keep the same tag numbers. On read, name and type are
 * required, while the other tags fall back to the current value or a default. The display methods
 * print the same fields for debugging.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

/**
 * <p>
 * 配置数据
 * </p>
 * 
 */
public final class ConfigData extends JceStruct implements Cloneable {
	
	public String name;
	
	public int type;
	
	public int updated;

    public int version;

    public int zipped;

    public byte [] data;

    public String remark;
    
    public ConfigData() {
    	// These defaults are the fallbacks for readFrom's optional reads: a missing tag 2, 3 or 4
    	// leaves the field at 0.
    	this.name = "";

        this.type = 0;
        
        this.updated = 0;

        this.version = 0;

        this.zipped = 0;

        this.data = null;

        this.remark = "";
    }
    
    public boolean equals(Object o) {
        boolean b = false;
        if (o == null)
            return false;
        ConfigData oConfig = (ConfigData) o;
        // Two items match only when all seven fields agree, each compared through JceUtil.equals,
        // including the data array.
        b = (JceUtil.equals(this.name, oConfig.name) 
        		&& JceUtil.equals(this.type, oConfig.type) 
        		&& JceUtil.equals(this.updated, oConfig.updated) 
        		&& JceUtil.equals(this.version, oConfig.version) 
        		&& JceUtil.equals(this.zipped, oConfig.zipped)
        		&& JceUtil.equals(this.data, oConfig.data) 
        		&& JceUtil.equals(this.remark, oConfig.remark));
        return b;
    }

    public int hashCode() {

        try {
            // The exception is thrown and caught only to print a stack trace, and every instance
            // then hashes to 0.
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
        _os.write(this.type, 1);
        _os.write(this.updated, 2);
        _os.write(this.version, 3);
        _os.write(this.zipped, 4);
        // A null data array or remark is left out of the stream rather than written; readFrom
        // accepts this because tags 5 and 6 are read as optional.
        if (null != this.data) {
            _os.write(this.data, 5);
        }
        if (null != this.remark) {
            _os.write(this.remark, 6);
        }
    }
    
    /**
     * A one-byte sample value passed to the stream's read for tag 5, so that tag is read as a byte
     * array. It is built once on the first readFrom and shared by all instances.
     */
    static byte [] defaultData;

    public void readFrom(JceInputStream _is) {
    	this.name = _is.readString(0, true);
        this.type = _is.read(this.type, 1, true);
        // The current field value is the default for an optional tag, so reading into a fresh
        // object yields 0 when the tag is absent.
        this.updated = _is.read(this.updated, 2, false);
        this.version = _is.read(this.version, 3, false);
        this.zipped = _is.read(this.zipped, 4, false);
        if (defaultData == null) {
            defaultData = new byte[1];
            ((byte[]) defaultData)[0] = 0;
        }
        this.data = ((byte []) _is.read(defaultData, 5, false));
        this.remark = _is.readString(6, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.name, "sName");
        _ds.display(this.type, "");
        _ds.display(this.updated, "iUpdated");
        _ds.display(this.version, "iVersion");
        _ds.display(this.zipped, "iZipped");
        _ds.display(this.data, "vConfData");
        _ds.display(this.remark, "");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.name, true);
        _ds.displaySimple(this.type, true);
        _ds.displaySimple(this.updated, true);
        _ds.displaySimple(this.version, true);
        _ds.displaySimple(this.zipped, true);
        _ds.displaySimple(this.data, true);
        _ds.displaySimple(this.remark, false);
    }   
}
