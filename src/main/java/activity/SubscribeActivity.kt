/*
 * Shows the subscription products and lets the user buy them or open the store's subscription
 * management page. Product details are fetched through BillingManager and passed to showProducts.
 * showProducts wires each product to a button whose view id name equals the product ID. It marks a
 * product Active when its ID is in LawApplication.recentSearches, which SplashActivity fills at
 * startup and onPurchaseSuccess extends after a purchase. onCreate registers this activity as the
 * purchase listener before onStart loads the products.
 */
package activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.LawApplication
import app.R
import app.support.BillingManager
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import databinding.SubscribeBinding

class SubscribeActivity : BaseActivity(), BillingManager.PurchaseListener {
    lateinit var billingClientWrapper: BillingManager
    private lateinit var binding: SubscribeBinding

    /**
     * Only the first entry of listSku, in the order toList gives, is queried, so listSku must not
     * be empty. The answer is handed to showProducts.
     */
    private fun loadProducts() {
        val skus = getBaseApp().listSku.toList()
        val productID = skus[0]
        billingClientWrapper.queryProductDetails(productID, object : BillingManager.ProductListener {
            override fun onSuccess(products: List<ProductDetails>) {
                Log.d("debug_x $TAG", "SubscribeActivity listActiveSku= ${LawApplication.recentSearches}")
                Log.d("debug_x $TAG", "SubscribeActivity products= $products")
                showProducts(products)
            }

            override fun onError(error: BillingManager.BillingError) {
                Log.e("debug_x $TAG", "onFailure load subscribe!!!")
            }
        })
    }

    private fun setupManageLink() {
        val url = "https://play.google.com/store/account/subscriptions?package=" + this.packageName
        binding.manageSubscription.text = this.resources.getString(R.string.manage_subscription_anchor)
        binding.manageSubscription.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        binding.manageSubscription.setOnClickListener { view: View? -> openUrl(url, this, view) }
    }

    fun showProducts(products: List<ProductDetails>) {
        Log.d("debug_x $TAG", "SubscribeActivity products=$products")
        // Check which ids to activate
        for (product in products) {
            Log.d("debug_x $TAG", "SubscribeActivity product.id=${product.productId}")
            Log.d("debug_x $TAG", "SubscribeActivity listActiveSku=${LawApplication.recentSearches}")
            Log.d("debug_x $TAG", product.a() + " | " + product.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.a() + " | " + product.productId)
            // A product's button is found through a view id whose resource name equals the product
            // ID. A product with no such view gets no click handler and no text, because both uses
            // check for null.
            val resId = this.resources.getIdentifier(product.productId, "id", this.packageName)
            val button = findViewById<Button>(resId)
            // Set listener
            if (button != null) {
                button.setOnClickListener { view: View? -> launchPurchase(this, product, view) }
            }
            // Set text
            var buttonText = product.a() + " \n " + product.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.a()
            if (LawApplication.recentSearches.contains(product.productId)) {
                buttonText += "\n\nActive"
            }
            if (button != null) {
                button.text = buttonText
            }
            // Enable or disable
            if (LawApplication.recentSearches.contains(product.productId)) {
                if (findViewById<TextView>(R.id.subscribe_announce_id) != null) {
                    findViewById<TextView>(R.id.subscribe_announce_id).setVisibility(View.VISIBLE)
                }
                Log.d("debug_x $TAG", "SubscribeActivity FOUND ACTIVE SKU " + product.productId)
            } else {
                if (findViewById<TextView>(R.id.subscribe_announce_id) != null) {
                    findViewById<TextView>(R.id.subscribe_announce_id).setVisibility(View.INVISIBLE)
                }
                Log.d("debug_x $TAG", "SubscribeActivity NOT ACTIVE SKU IN " + LawApplication.recentSearches)
            }
            updateTextSize()
        }
    }

    override fun onPurchaseSuccess(purchase: Purchase?) {
        Log.d("debug_x $TAG", "onPurchaseSuccess!!! purchase=$purchase")
        if (purchase != null) {
            // Recording the bought SKUs lets the next showProducts call, which runs on the next
            // onStart, label them Active. The buttons are not relabelled here.
            for (purchaseSku in purchase.skus) {
                LawApplication.recentSearches.add(purchaseSku)
            }
            // Ads are turned off for any non-null purchase, without checking its SKUs against
            // listSku as SplashActivity does.
            getBaseApp().saveShowAds(false)
            binding.subscribeThanks.setVisibility(View.VISIBLE)
            Log.d("debug_x $TAG", "Disable ADV")
        }
        updateTextSize()
    }

    override fun onBillingError(error: BillingManager.BillingError) {
    }

    override fun updateTextSize() {
        // fontSizeIndex indexes both size arrays, so it must be within the length of each. The
        // title gets the larger size and the other texts get the small size.
        val pos = getBaseApp().fontSizeIndex
        val textSizes  = getBaseApp().getResources().getIntArray(R.array.text_sizes_array)
        val textSubSizes  = getBaseApp().getResources().getIntArray(R.array.text_small_sizes_array)
        val textSize = textSizes[pos].toFloat()
        val textSubSize = textSubSizes[pos].toFloat()

        binding.subscribeDescription.setTextSize(textSubSize)
        binding.subscribeTitle.setTextSize(textSize)
        binding.manageSubscription.setTextSize(textSubSize)
        binding.subscribeThanks.setTextSize(textSubSize)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = SubscribeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        // Init
        billingClientWrapper = BillingManager(this)
        billingClientWrapper.setPurchaseListener(this)
    }

    override fun onStart() {
        super.onStart()
        getNavView().setCheckedItem(R.id.nav_subscribe)
        setupManageLink()
        binding.subscribeTitle.text = this.resources.getString(R.string.subscribe)
        loadProducts()
        updateTextSize()
        // The thank-you text is hidden on every start, so after a purchase it stays visible only
        // until the activity starts again.
        binding.subscribeThanks.setVisibility(View.INVISIBLE)
    }

    companion object {
        fun getTag() = TAG

        private val TAG: String = SubscribeActivity::class.java.getSimpleName()

        private fun openUrl(url: String, activity: SubscribeActivity, view: View?) {
            val uri = Uri.parse(url)
            val openLinkIntent = Intent(Intent.ACTION_VIEW, uri)
            // If no app can open the link, the error is logged and the activity keeps running.
            try {
                activity.startActivity(openLinkIntent)
            } catch (e: ActivityNotFoundException) {
                Log.e("debug_x $TAG", "ActivityNotFoundException: " + e.message)
            }
        }

        private fun launchPurchase(activity: SubscribeActivity, product: ProductDetails, view: View?) {
            Log.d("debug_x $TAG", "SubscribeActivity ACTIVE")
            // The purchase result is expected through this activity's PurchaseListener methods,
            // which onCreate registered on the same BillingManager.
            activity.billingClientWrapper.launchPurchaseFlow(activity, product)
        }
    }

}
