package com.lorridor;

import android.widget.EditText;
import com.lorridor.activity.CommentActivity;
import org.junit.Test;

public class CommentDbgTest extends AppTestBase {
    private Object f(Object o, String n) throws Exception {
        java.lang.reflect.Field fl = CommentActivity.class.getDeclaredField(n);
        fl.setAccessible(true);
        return fl.get(o);
    }

    @Test
    public void dbg() throws Exception {
        signIn("13800000001", "pass111");
        CommentActivity a = open("xsj://comment?objId=f1&type=2");
        System.out.println("DBG open kb=" + f(a, "keyBroadShowing") + " cs=" + f(a, "canScroll") + " h=" + a.findViewById(R.id.scr_comment).getHeight());
        ((EditText) a.findViewById(R.id.et_reply)).setText("abc");
        System.out.println("DBG settext kb=" + f(a, "keyBroadShowing"));
        a.findViewById(R.id.btn_send).performClick();
        settle();
        System.out.println("DBG sent kb=" + f(a, "keyBroadShowing") + " h=" + a.findViewById(R.id.scr_comment).getHeight());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler_view);
        com.lorridor.viewholder.CommentViewHolder h = (com.lorridor.viewholder.CommentViewHolder) rv.findViewHolderForAdapterPosition(2);
        System.out.println("DBG row " + h.tvContent.getText() + " " + h.tvUserName.getText());
        ((com.lorridor.ui.widget.SCRelativeLayout) a.findViewById(R.id.scr_comment)).setOnSizeChangedListener(null);
        h.rlcomment.performClick();
        System.out.println("DBG clicked kb=" + f(a, "keyBroadShowing") + " hint=" + ((EditText) a.findViewById(R.id.et_reply)).getHint() + " cid=" + f(a, "commentId"));
        settle();
        System.out.println("DBG clicked2 kb=" + f(a, "keyBroadShowing") + " hint=" + ((EditText) a.findViewById(R.id.et_reply)).getHint() + " cid=" + f(a, "commentId"));
        System.out.println("DBG idled kb=" + f(a, "keyBroadShowing") + " h=" + a.findViewById(R.id.scr_comment).getHeight());
    }
}
