/*
 * Carries a version record with a name, numeric code, memo and download URL. toString prints only
 * the name and code.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class CheckVersion extends BaseBean {

    public String version_name;
    public int version_code;
    public String memo;
    public String download_url;

    @Override
    public String toString() {
        return "CheckVersion{" +
                "version_name='" + version_name + '\'' +
                ", version_code=" + version_code +
                '}';
    }
}
