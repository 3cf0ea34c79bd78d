/*
 * Holds one selectable approval person (ids, name, phone, avatar) together with a UI isChecked
 * flag. Selection screens pass instances to each other through intent extras.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ApprovalPerson extends BaseBean {
    public int id;
    public String name;
    public int user_id;
    public String cell;
    public String avatar;

    /**
     * Constructors without an isChecked argument leave it false.
     */
    public boolean isChecked = false;

    public ApprovalPerson() {
    }

    public ApprovalPerson(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public ApprovalPerson(String name) {
        this.name = name;
    }

    public ApprovalPerson(int id, String name, String avatar, boolean isChecked) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.isChecked = isChecked;
    }

    public ApprovalPerson(int id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public ApprovalPerson(int id, String name, String avatar,boolean isChecked,String cell) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.isChecked = isChecked;
        this.cell = cell;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApprovalPerson)) return false;

        ApprovalPerson that = (ApprovalPerson) o;

        if (id != that.id) return false;
        if (user_id != that.user_id) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return cell != null ? cell.equals(that.cell) : that.cell == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + user_id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (cell != null ? cell.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ApprovalPerson{" +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
