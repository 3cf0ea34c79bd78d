/*
 * Data bean for one traveler ID document: its kind, number, per-transport ID type codes and
 * expiry, plus the flags CommonContact uses to pick a default.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Certificate extends BaseBean {

    public String kind;
    public String kind_name;
    public String no;
    public String id;
    public String flight_id_type;
    public String train_id_type;
    public String bus_id_type;
    public String international_flight_id_type;
    public String expired_at;
    /**
     * Fallback choice in CommonContact.setDefaultCertificate when nothing is marked isSelect and
     * preselection is requested.
     */
    public boolean preselected;
    public boolean isSelect;
    public boolean fully;

    @Override
    public String toString() {
        // Lists only kind, kind_name, no, train_id_type and isSelect.
        return "Certificate{" +
                "kind='" + kind + '\'' +
                "kind_name='" + kind_name + '\'' +
                ", no='" + no + '\'' +
                "train_id_type='" + train_id_type + '\'' +
                ", isSelect='" + isSelect + '\'' +
                '}';
    }

}
