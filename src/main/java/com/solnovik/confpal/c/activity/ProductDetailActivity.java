/*
 * Shows one product passed in the intent extra and offers its material file. onCreate fills the
 * name, the summary web view and the network logo, and adds a tappable materials row only when the
 * product has an attachment list. Tapping that row calls openMaterials, which reuses a copy
 * already in the data folder or downloads one first, then hands the file to readPdfViewer. The
 * product field is set in onCreate and read by openMaterials, so the row can only exist once it is
 * non-null.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.File;

/**
 * One product of an exhibitor: logo, name and description. When the product has a material file,
 * a row downloads it and opens it in a PDF viewer.
 */
public class ProductDetailActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ProductDetailActivity";

    private Product product = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.product_detail, -1);

        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Product));
        }

        product = (Product) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.product");
        // Without a product the screen keeps its bare layout: nothing is logged and no row is
        // added.
        if (product == null) {
            return;
        }
        Configuration.logAction(Constants.LOG_PRODUCT_VIEW, "" + product.getId(), product.getName(), getDeviceInfo());

        ((TextView) findViewById(R.id.productDetailNameTV)).setText(product.getName());
        loadWebViewContent((WebView) findViewById(R.id.productDetailDescWV), product.getSummary());
        // The logo URL carries the product id and the conference id; the drawable is shown when
        // the image is missing, and the fourth argument is a string tied to this product.
        DataLoader.sGetNetworkImage(Constants.URL_PREFIX_PRODUCT_PHOTO + product.getId() + "&confid=" + conference.getId(),
                (CustomNetworkImageView) findViewById(R.id.productDetailIV), R.drawable.exhibitors_sponsors_supporters_partners,
                "product" + product.getId(), Constants.PRODUCT_LOGO_WIDTH, Constants.PRODUCT_LOGO_HEIGHT);

        // An id of zero or below means no material, so no row is added.
        if (product.getAttachmentlistId() > 0) {
            TableLayout table = (TableLayout) findViewById(R.id.productDetailTL);
            // Inflated with the table as parent but not attached, so the row gets the table's
            // layout params and the addView below attaches it once.
            View row = LayoutInflater.from(this).inflate(R.layout.product_detail_slide_line, table, false);
            ((TextView) row.findViewById(R.id.productDetailSlideContentTV)).setText(I18nUtil.getStr(this, R.string.txt_ProductMaterials));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMaterials();
                }
            });
            table.addView(row);
        }
    }

    /**
     * A file downloaded before is opened directly; otherwise it is fetched into the data folder
     * first.
     */
    private void openMaterials() {
        // The local name comes from the attachment list id, not the product id: attachment 37
        // gives product37.pdf in the data root.
        File file = new File(Configuration.DATA_ROOT_PATH + File.separator + "product" + product.getAttachmentlistId() + ".pdf");
        // Both logs run on every tap, whether the file is already stored or still has to be
        // downloaded.
        Configuration.logAction(Constants.LOG_PRODUCT_SLIDE_DOWNLOAD, "" + product.getId(), product.getName(), getDeviceInfo());
        Configuration.activityLogAction(Constants.ACTIVITY_DOWNLOAD_PRODUCT_INFO, product.getId());
        // A zero-length file counts as absent and is fetched again.
        if (file.exists() && file.length() > 0) {
            readPdfViewer(file);
            return;
        }

        // Kept in the field so the download callback can dismiss it.
        loadingDialog = getNewLoadingDialog();
        loadingDialog.show();
        DataLoader.sgetFileFromUrl(file.getAbsolutePath(), VolleyUtil.getUrl(Constants.URL_PREFIX_PRODUCT_ATTACHMENT
                + conference.getId() + "&id=" + product.getAttachmentlistId()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                // The listener gets the saved file's path, or null when the download gave nothing,
                // which shows the no-file tip instead of opening a viewer.
                if (response != null) {
                    readPdfViewer(new File(response));
                } else {
                    showSimpleDialog(I18nUtil.getStr(ProductDetailActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB));
                }
            }
        });
    }
}
