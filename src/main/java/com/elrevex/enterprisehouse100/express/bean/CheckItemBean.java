/*
 * Holds one selectable option: a display name, a code, and a checked flag. The flag is the only
 * field that can change after construction, so a list can toggle selection in place.
 */
package com.elrevex.enterprisehouse100.express.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 可勾选的一项：名称、编码、是否选中。
 */
public class CheckItemBean extends BaseBean {
    private String name;
    private String code;
    private boolean checked;

    public CheckItemBean(String name, String code, boolean checked) {
        this.name = name;
        this.code = code;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
