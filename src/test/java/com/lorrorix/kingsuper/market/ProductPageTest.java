package com.lorrorix.kingsuper.market;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.OrgActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmUpdatePhoneActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderPayActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.util.ToolUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The product page: its cart popup's payment tabs, its pinned section bar, the order's contact phone; and the 达人 tab's filter. */
public class ProductPageTest extends MarketTest {

	@Test
	public void theCartPopupsFullPriceTabPutsTheProductInAtFullPrice() {
		String me = logIn("全款买家");
		OrgGoodsInfoActivity page = OrgTest.page(OrgTest.product("雅思保分班", "50000"));
		page.showShoppingCart(null);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View pop = popup();
		((TextView) pop.findViewById(R.id.txtUserNickName)).setText("钱同学");
		pop.findViewById(R.id.contentTab2).performClick();
		shot(pop, "cart-full-price");
		pop.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> rows("cart", "userId", me).size() == 1);
		assertEquals("1", rows("cart", "userId", me).get(0).get("buyType"));
	}
}
