/*
 * Base for ticket detail pages. Each constructor stores a different kind of input (ticket beans,
 * booking beans, info beans or plain text), then calls the subclass's createView, whose result
 * getView returns.
 */
package com.elrevex.enterprisehouse100.flight.inland.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.elrevex.enterprisehouse100.flight.inland.bean.BkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBkTgqBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;

public abstract class BaseTicketPager {
    /**
     * Only the fields assigned by the constructor that was used are non-null. The rest stay null,
     * and subclasses test them to choose what to show.
     */
    public PlaneBkTgqBean goTicket, backTicket;
    PlaneInfoBean goInfo, backInfo;
    public BkBean goBook, backBook;
    public String text;
    public Context context;
    public View view;
    public LayoutInflater inflater;

    /**
     * createView is called last so it can read the fields just assigned. It runs before the
     * subclass constructor body and field initializers, so any subclass field it sets must have no
     * initializer, or that initializer would overwrite it afterwards.
     */
    public BaseTicketPager(Context context, PlaneBkTgqBean goTicket) {
        this.context = context;
        this.goTicket = goTicket;
        inflater = LayoutInflater.from(context);
        view = createView();
    }

    public BaseTicketPager(Context context, PlaneBkTgqBean goTicket, PlaneBkTgqBean backTicket) {
        this.context = context;
        this.goTicket = goTicket;
        this.backTicket = backTicket;
        inflater = LayoutInflater.from(context);
        view = createView();
    }

    public BaseTicketPager(Context context, BkBean goBook, BkBean backBook) {
        this.context = context;
        this.goBook = goBook;
        this.backBook = backBook;
        inflater = LayoutInflater.from(context);
        view = createView();
    }

    public BaseTicketPager(Context context, PlaneInfoBean goInfo, PlaneInfoBean backInfo) {
        this.goInfo = goInfo;
        this.backInfo = backInfo;
        this.context = context;
        inflater = LayoutInflater.from(context);
        view = createView();
    }

    public BaseTicketPager(Context context, String text) {
        this.context = context;
        this.text = text;
        inflater = LayoutInflater.from(context);
        view = createView();
    }

    public View getView() {
        return view;
    }

    public abstract View createView();

}
