package me.pinv.pin.shaiba.modules.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.network.bind.Purchase;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.tao.TaobaoProductsActivity;

import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.open;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlePurchaseInfoTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the method sheet and taps the method at this index (0 Taobao ... 5 other). */
    private static void pickMethod(Activity a, int index) {
        a.findViewById(R.id.layout_product_purchase).performClick();
        Host.idle(100);
        a.getFragmentManager().findFragmentByTag(PurchaseActionSheet.class.getName()).getView()
                .findViewById(index).performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * From the owner's panel (edit immediately): the askers are shown, a typed method is
     * posted with name and price (advancedShare.json) and the returned post fills the panel.
     */
    @Test
    public void ownerAddsPurchaseInfoToPost() {
        JsonObject owner = Host.newUser("作者寅");
        JsonObject asker = Host.newUser("问的人");
        String pid = post(owner, false);
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject beg = new JsonObject();
            beg.addProperty("userId", Store.str(asker, "userId"));
            beg.addProperty("productId", pid);
            beg.addProperty("orzIndex", 1);
            beg.addProperty("createTime", s.now());
            s.table("begs").add(beg);
        }
        Host.login(Store.str(owner, "phone"));
        Activity detail = open(pid);
        detail.findViewById(R.id.layout_style_1).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;

        Activity a = Host.launch(edit);
        assertTrue(a.findViewById(R.id.layout_beg).isShown());
        assertEquals("1", text(a, R.id.text_beg_count));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.view_beg_crowds)).getChildCount());
        ((EditText) a.findViewById(R.id.text_product_name)).setText("手冲壶");
        ((EditText) a.findViewById(R.id.text_product_price)).setText("199");
        pickMethod(a, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("京东自营店");
        dialog.findViewById(R.id.left_btn_text).performClick();
        assertEquals("京东自营店", text(a, R.id.text_product_purchase));

        a.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.idleUntil(a::isFinishing));
        assertEquals("成功添加购买信息", ShadowToast.getTextOfLatestToast());
        JsonObject p = s.find("products", "productId", pid);
        assertEquals("手冲壶", Store.str(p, "name"));
        assertEquals("199", Store.str(p, "price"));
        assertEquals("京东自营店", Store.str(p, "buyLink"));
        assertEquals("2", Store.str(p, "source"));
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("手冲壶", ((Product) result.getSerializableExtra("activity_result_extra_product")).name);

        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, result);
        assertTrue(detail.findViewById(R.id.layout_style_2).isShown());
        assertEquals("手冲壶", text(detail, R.id.text_product_purchase_what));
        assertEquals("京东自营店", text(detail, R.id.text_product_purchase_where));
        assertEquals("199", text(detail, R.id.text_product_purchase_who));
    }

    /** For a new post: each field is asked for; a Taobao order picked is returned as the record. */
    @Test
    public void returnsRecordWithTaobaoOrder() {
        Host.newUser("发帖人");
        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AddPurchaseInfoActivity.class));
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("请填写品牌和名称", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.text_product_name)).setText("咖啡壶");
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.text_product_price)).setText("129");
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("请填写购买方式", ShadowToast.getTextOfLatestToast());

        pickMethod(a, 0);
        ShadowActivity.IntentForResult taobao = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TaobaoProductsActivity.class.getName(), taobao.intent.getComponent().getClassName());
        Purchase order = new Gson().fromJson(Host.backend().store.find("purchases", "purchaseId", "401"), Purchase.class);
        shadowOf(a).receiveResult(taobao.intent, Activity.RESULT_OK,
                new Intent().putExtra(TaobaoProductsActivity.ACTIVITY_RESULT_EXTRA_TAOBAO_PRODUCT, order));
        assertEquals("手冲咖啡壶 细口 600ml", text(a, R.id.text_product_purchase));

        a.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
        PurchaseInputRecord record = (PurchaseInputRecord) shadowOf(a).getResultIntent()
                .getSerializableExtra(AddPurchaseInfoActivity.ACTIVITY_RESULT_EXTRA_PURCHASE);
        assertEquals("咖啡壶", record.goodsName);
        assertEquals("129", record.goodsPrice);
        assertEquals(PurchaseInputRecord.GOODS_SOURCE_TAOBAO, record.goodsSource);
        assertEquals("ord-9001", record.purchaseObj.orderId);
    }
}
