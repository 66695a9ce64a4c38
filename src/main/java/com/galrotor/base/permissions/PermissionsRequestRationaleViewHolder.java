package com.galrotor.base.permissions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotor.base.common.util.ResourceUtils;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Holds the permission rationale view: a simple vertical layout with title, description, agree
 * and disagree. Subclasses may build their own view and behaviour.
 */
public class PermissionsRequestRationaleViewHolder {

    protected TextView titleView;
    protected TextView descriptionView;
    protected View contentView;

    protected final boolean useCustomDialog;

    private Button agreeButton;
    private Button disagreeButton;

    public PermissionsRequestRationaleViewHolder() {
        this(false);
    }

    public PermissionsRequestRationaleViewHolder(boolean useCustomDialog) {
        this.useCustomDialog = useCustomDialog;
    }

    /**
     * Whether the rationale view may draw under the system bars; the default keeps it clear of
     * them. Subclasses override to change it.
     */
    public boolean isFullscreenEnabled() {
        return false;
    }

    protected int dp2px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Builds the default view whatever useCustomDialog says. It starts hidden (GONE);
     * showPermissionRationale makes it visible.
     */
    public View onCreateView(Context context, boolean useCustomDialog) {
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(dp2px(20), dp2px(20), dp2px(20), dp2px(20));
        contentLayout.setBackgroundColor(Color.WHITE);

        this.titleView = new TextView(context);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(17);
        contentLayout.addView(titleView);

        this.descriptionView = new TextView(context);
        LinearLayout.LayoutParams descLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        descLayoutParams.topMargin = dp2px(16);
        descriptionView.setLayoutParams(descLayoutParams);
        descriptionView.setTextColor(Color.DKGRAY);
        descriptionView.setTextSize(13);
        contentLayout.addView(descriptionView);

        agreeButton = new Button(context);
        LinearLayout.LayoutParams agreeLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        agreeLayoutParams.topMargin = dp2px(20);
        agreeButton.setLayoutParams(agreeLayoutParams);
        agreeButton.setText(ResourceUtils.getStringId(context, "sq_permissions_agree"));
        contentLayout.addView(agreeButton);

        disagreeButton = new Button(context);
        disagreeButton.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        disagreeButton.setText(ResourceUtils.getStringId(context, "sq_permissions_disagree"));
        contentLayout.addView(disagreeButton);

        this.contentView = contentLayout;
        this.contentView.setVisibility(View.GONE);
        return contentView;
    }

    /**
     * Shows the default view unless a request is already in progress. Agree hides the view and
     * passes the request on; disagree tells the handler to skip and leaves the view as it is.
     */
    public void showPermissionRationale(RequestPermissions permissions, RequestPermissionHandler handler, boolean useCustomDialog) {
        if (!permissions.requesting) {
            titleView.setText(permissions.rationaleTitle);
            descriptionView.setText(permissions.rationaleDescription);

            contentView.setVisibility(View.VISIBLE);

            agreeButton.setOnClickListener(v -> {
                contentView.setVisibility(View.GONE);

                handler.requestPermission(permissions);
            });

            disagreeButton.setOnClickListener(v -> handler.skipPermission(permissions));
        }
    }
}
