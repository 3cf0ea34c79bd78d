/*
 * Holds one invoice profile: id, tax number, cell, unit address, bank and account, owning
 * organization, and created and updated timestamps kept as strings.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class InvoiceBean extends BaseBean{

    public String id;
    public String tax_no;
    public String cell;
    public String unit_address;
    public String bank;
    public String bank_account;
    public String organization_id;
    public String organization_name;
    public String created_at;
    public String updated_at;
}
