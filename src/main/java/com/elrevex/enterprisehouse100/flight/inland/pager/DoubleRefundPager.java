/*
 * Builds the refund and change rules page for one or two legs. createView inflates the layout,
 * bindViews looks up the fields' views, and bindData fills them from goTicket and, when present,
 * backTicket. Each leg shows at most two refund fee points and two change fee points, its sign
 * text and its rule text. formatPrice is shared by both legs and turns a negative price into a
 * not-allowed text.
 */
package com.elrevex.enterprisehouse100.flight.inland.pager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBkTgqBean;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class DoubleRefundPager extends BaseTicketPager {
    /**
     * Container of the return-leg rows; bindData shows or hides it.
     */
    private LinearLayout planeBackLayout;
    private TextView planeGoTitle;
    private TextView secondLaterTime;
    private TextView firstBeforeTime;
    private TextView secondRefund;
    private TextView secondBeforeTime;
    private TextView secondRefundPrice;
    private TextView firstRefundPrice;
    /**
     * firstRefund shows the price of the second refund point, while firstRefundPrice shows that of
     * the first.
     */
    private TextView firstLaterTime;
    private TextView firstRefund;
    private TextView secondRefundChange;
    private TextView secondContext;
    private TextView firstRefundChange;
    private TextView firstContext;
    private TextView call;

    /**
     * Fields with Cabin in their names hold the change fee rows; the ones without hold the refund
     * rows.
     */
    private TextView firstCabinBeforeTime;
    private TextView firstCabinRefundPrice;
    private TextView firstCabinLaterTime;
    private TextView firstCabinRefund;
    private TextView secondCabinBeforeTime;
    private TextView secondCabinRefundPrice;
    private TextView secondCabinLaterTime;
    private TextView secondCabinRefund;

    /**
     * One-leg form: whenever backTicket is null, bindData hides the return block.
     */
    public DoubleRefundPager(Context context, PlaneBkTgqBean goTicket) {
        super(context, goTicket);
    }

    /**
     * Round-trip form: goTicket fills the first block and backTicket the second.
     */
    public DoubleRefundPager(Context context, PlaneBkTgqBean goTicket, PlaneBkTgqBean backTicket) {
        super(context, goTicket, backTicket);
    }

    /**
     * bindViews must run before bindData, which writes into the fields it sets. The view is
     * inflated without a parent, so no parent layout params are applied here.
     */
    @Override
    public View createView() {
        View view = inflater.inflate(R.layout.layout_plane_double_refund_pager, null);
        bindViews(view);
        bindData();
        return view;
    }

    /**
     * Looks up each TextView and the return layout by id and wires the call button.
     */
    private void bindViews(View view) {
        //first退
        firstBeforeTime = view.findViewById(R.id.first_before_time);
        firstRefundPrice = view.findViewById(R.id.first_refund_price);
        firstLaterTime = view.findViewById(R.id.first_later_time);
        firstRefund = view.findViewById(R.id.first_refund);
        //first改
        firstCabinBeforeTime = view.findViewById(R.id.first_cabin_before_time);
        firstCabinRefundPrice = view.findViewById(R.id.first_cabin_refund_price);
        firstCabinLaterTime = view.findViewById(R.id.first_cabin_later_time);
        firstCabinRefund = view.findViewById(R.id.first_cabin_refund);

        firstRefundChange = view.findViewById(R.id.frist_refund_change);
        firstContext = view.findViewById(R.id.frist_context);
        //second退
        secondBeforeTime = view.findViewById(R.id.second_before_time);
        secondRefundPrice = view.findViewById(R.id.second_refund_price);
        secondLaterTime = view.findViewById(R.id.second_later_time);
        secondRefund = view.findViewById(R.id.second_refund);
        //second改
        secondCabinBeforeTime = view.findViewById(R.id.second_cabin_before_time);
        secondCabinRefundPrice = view.findViewById(R.id.second_cabin_refund_price);
        secondCabinLaterTime = view.findViewById(R.id.second_cabin_later_time);
        secondCabinRefund = view.findViewById(R.id.second_cabin_refund);

        secondRefundChange = view.findViewById(R.id.second_refund_change);
        secondContext = view.findViewById(R.id.second_context);
        planeBackLayout = view.findViewById(R.id.plane_back_layout);
        planeGoTitle = view.findViewById(R.id.plane_go_title);
        call = view.findViewById(R.id.call);
        // A tap passes the fixed service number twice and a call label to
        // DialogUtil.showCallDialog.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showCallDialog(context, "400-1234-567", "400-1234-567", "呼叫");
            }
        });
    }

    /**
     * Fills nothing when goTicket is null. The back-ticket branch sits inside that check, so in
     * that case the return block keeps whatever visibility the layout gives it.
     */
    private void bindData() {
        if (goTicket != null) {
            //first退
            if ((goTicket.refundPointCharges != null) && (goTicket.refundPointCharges.size() > 0)) {
                // Only indexes 0 and 1 are used: 0 fills the before row and 1 the later row. A
                // list of three fills both rows and ignores the third; a list of one leaves the
                // later row as laid out.
                for (int i = 0; i < goTicket.refundPointCharges.size(); i++) {
                    if (i == 0) {
                        firstBeforeTime.setText(textOrEmpty(goTicket.refundPointCharges.get(0).Text));
                        // Type 1 marks a refund price, so a negative value such as -1 prints the
                        // not-refundable text instead of an amount.
                        firstRefundPrice.setText(formatPrice(Double.valueOf(goTicket.refundPointCharges.get(0).Price), 1));
                    }

                    if (i == 1) {
                        firstLaterTime.setText(textOrEmpty(goTicket.refundPointCharges.get(1).Text));
                        firstRefund.setText(formatPrice(Double.valueOf(goTicket.refundPointCharges.get(1).Price), 1));
                    }
                }
            }
            //first改
            if ((goTicket.changePointCharges != null) && (goTicket.changePointCharges.size() > 0)) {
                // Change points follow the same two-row rule with type 2, so a negative price
                // prints the cannot-change text.
                for (int i = 0; i < goTicket.changePointCharges.size(); i++) {
                    if (i == 0) {
                        firstCabinBeforeTime.setText(textOrEmpty(goTicket.changePointCharges.get(0).Text));
                        firstCabinRefundPrice.setText(formatPrice(Double.valueOf(goTicket.changePointCharges.get(0).Price), 2));
                    }

                    if (goTicket.changePointCharges.size() > 1) {
                        if (i == 1) {
                            firstCabinLaterTime.setText(textOrEmpty(goTicket.changePointCharges.get(1).Text));
                            firstCabinRefund.setText(formatPrice(Double.valueOf(goTicket.changePointCharges.get(1).Price), 2));
                        }
                    }
                }
            }
            // signText is set as is; a null value leaves the view empty.
            firstRefundChange.setText(goTicket.signText);
            // tgqText may be null, so it is read through textOrEmpty.
            String text = textOrEmpty(goTicket.tgqText);
            // Each HTML line break becomes a blank line and a four-space indent, matching the
            // indent before the first paragraph. For example, "A<br />B" shows as "A", an empty
            // line, then "    B".
            if (text.contains("<br />")) {
                text = text.replace("<br />", "\n\n    ");
            }
            // A fixed price note and a refund-timing note are always appended after the rule text.
            firstContext.setText(
                    "    " +
                            text +
                            "(实际费用以最终价格为准)\r\n" +
                            "\r\n" +
                            "退款到账时间:当退款成功后,所退款项将在3-5个工作日原路退还到您的支付账户中。"
            );

            // When a return rule set exists, its block is made visible before being filled; the
            // else branch hides it.
            if (backTicket != null) {

                planeBackLayout.setVisibility(View.VISIBLE);
                //second退
                if ((backTicket.refundPointCharges != null) && (backTicket.refundPointCharges.size() > 0)) {
                    // Same two-point rule as the outbound refund rows, filling the second block.
                    for (int i = 0; i < backTicket.refundPointCharges.size(); i++) {
                        if (i == 0) {
                            secondBeforeTime.setText(textOrEmpty(backTicket.refundPointCharges.get(0).Text));
                            secondRefundPrice.setText(formatPrice(Double.valueOf(backTicket.refundPointCharges.get(0).Price), 1));
                        }
                        if (i == 1) {
                            secondLaterTime.setText(textOrEmpty(backTicket.refundPointCharges.get(1).Text));
                            secondRefund.setText(formatPrice(Double.valueOf(backTicket.refundPointCharges.get(1).Price), 1));
                        }
                    }
                }

                //second改
                if ((backTicket.changePointCharges != null) && (backTicket.changePointCharges.size() > 0)) {
                    // No separate size check here: i reaches 1 only when the list has two or more
                    // entries.
                    for (int i = 0; i < backTicket.changePointCharges.size(); i++) {
                        if (i == 0) {
                            secondCabinBeforeTime.setText(textOrEmpty(backTicket.changePointCharges.get(0).Text));
                            secondCabinRefundPrice.setText(formatPrice(Double.valueOf(backTicket.changePointCharges.get(0).Price), 2));
                        }
                        if (i == 1) {
                            secondCabinLaterTime.setText(textOrEmpty(backTicket.changePointCharges.get(1).Text));
                            secondCabinRefund.setText(formatPrice(Double.valueOf(backTicket.changePointCharges.get(1).Price), 2));
                        }
                    }
                }

                // The return sign and rule texts get the same null, line-break and appended-note
                // handling as the outbound leg.
                secondRefundChange.setText(backTicket.signText);
                // backTicket.tgqText gets the same null and line-break handling as the outbound text.
                String text1 = textOrEmpty(backTicket.tgqText);
                if (text1.contains("<br />")) {
                    text1 = text1.replace("<br />", "\n\n    ");
                }
                secondContext.setText(
                        "    " +
                                text1 +
                                "(实际费用以最终价格为准)\r\n" +
                                "\r\n" +
                                "退款到账时间:当退款成功后,所退款项将在3-5个工作日原路退还到您的支付账户中。"
                );
            } else {
                planeBackLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any negative price counts as not allowed: type 1 gives the refund text, and any other type
     * gives the change text. Otherwise the double is concatenated as Java prints it, so 50 shows
     * as "￥50.0/人" and 0 as "￥0.0/人".
     */
    private String formatPrice(double price, int type) {
        if (price < 0)
            return type == 1 ? "不可退" : "不可签转";
        return "￥" + price + "/人";
    }

    /**
     * Returns an empty string whenever StringUtil.isEmpty flags the input, and otherwise the input
     * itself; bindData relies on this before calling contains on the rule texts.
     */
    private String textOrEmpty(String text) {
        return StringUtil.isEmpty(text) ? "" : text;
    }
}
