package com.galrotor.component.sqpermissions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.base.permissions.PermissionsRequestRationaleViewHolder;
import com.galrotor.base.permissions.RequestPermissionHandler;
import com.galrotor.base.permissions.RequestPermissions;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Builds and drives a permission rationale card: a dimmed full-size overlay holding a white
 * rounded panel with a title, a description, a filled agree button and a text-only disagree
 * button. onCreateView must run before showPermissionRationale, because it creates the views that
 * the latter fills and shows; the overlay starts hidden. Agree hides the overlay and asks the
 * handler to request the permissions, while disagree asks the handler to skip them. When
 * useCustomDialog is false, both steps are handed to the base class.
 */
public class SQPermissionsRequestRationaleViewHolder extends PermissionsRequestRationaleViewHolder {

    /**
     * Created only by onCreateView's custom branch, and null otherwise.
     */
    public Button agreeButton;
    public Button disagreeButton;

    public SQPermissionsRequestRationaleViewHolder() {
    }

    public SQPermissionsRequestRationaleViewHolder(boolean useCustomDialog) {
        super(useCustomDialog);
    }

    @Override
    public View onCreateView(Context context, boolean useCustomDialog) {
        if (useCustomDialog)
        {
            FrameLayout contentView = new FrameLayout(context);
            // When the base class reports fullscreen as disabled, the overlay fits system windows
            // and lays out behind the status bar, so the dim covers the whole screen while its
            // children respect the insets.
            if (!isFullscreenEnabled()) {
                contentView.setFitsSystemWindows(true);
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            contentView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            // Black at alpha 0x66, about 40% opacity, dims whatever lies beneath the card.
            contentView.setBackgroundColor(Color.parseColor("#66000000"));

            LinearLayout contentLayout = new LinearLayout(context);
            // The card is 317dp wide, wraps its height and sits centred.
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(dp2px(317), WRAP_CONTENT, Gravity.CENTER));
            contentLayout.setPadding(dp2px(22), dp2px(19), dp2px(22), dp2px(30));
            GradientDrawable layoutShape = new GradientDrawable();
            layoutShape.setCornerRadius(dp2px(10));
            layoutShape.setColor(Color.WHITE);
            contentLayout.setBackground(layoutShape);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentView.addView(contentLayout);

            this.titleView = new TextView(context);
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER;
            titleView.setLayoutParams(titleLayoutParams);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setTextSize(17);
            contentLayout.addView(titleView);

            this.descriptionView = new TextView(context);
            LinearLayout.LayoutParams descLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            descLayoutParams.topMargin = dp2px(36);
            descLayoutParams.leftMargin = descLayoutParams.rightMargin = dp2px(11);
            descriptionView.setLayoutParams(descLayoutParams);
            descriptionView.setTextColor(Color.parseColor("#333333"));
            descriptionView.setTextSize(13);
            // Adds 1px to each line and multiplies the normal line height by 1.2.
            descriptionView.setLineSpacing(1,1.2f);
            contentLayout.addView(descriptionView);

            agreeButton = new Button(context);
            // Stretches to the panel's inner width: 317dp minus 22dp of padding on each side
            // leaves 273dp.
            LinearLayout.LayoutParams confirmLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, dp2px(36));
            confirmLayoutParams.topMargin = dp2px(43);
            confirmLayoutParams.gravity = Gravity.CENTER;
            agreeButton.setLayoutParams(confirmLayoutParams);
            agreeButton.setTextColor(Color.WHITE);
            GradientDrawable confirmButtonShape = new GradientDrawable();
            confirmButtonShape.setCornerRadius(dp2px(4));
            confirmButtonShape.setColor(Color.parseColor("#FFAE00"));
            agreeButton.setBackground(confirmButtonShape);
            agreeButton.setText(ResourceUtils.getStringId(context,"sq_permissions_agree"));
            contentLayout.addView(agreeButton);

            disagreeButton = new Button(context);
            LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, dp2px(18));
            cancelLayoutParams.topMargin = dp2px(12);
            cancelLayoutParams.gravity = Gravity.CENTER;
            disagreeButton.setPadding(dp2px(8), 0, dp2px(8), 0);
            disagreeButton.setLayoutParams(cancelLayoutParams);
            disagreeButton.setTextColor(Color.parseColor("#494E57"));
            disagreeButton.setTextSize(13);
            // Removing the default button background makes it read as a text link; the 8dp side
            // padding keeps some touch area around the text.
            disagreeButton.setBackground(null);
            disagreeButton.setText(ResourceUtils.getStringId(context,"sq_permissions_disagree"));
            contentLayout.addView(disagreeButton);

            this.contentView = contentView;
            // Stays hidden until showPermissionRationale makes it visible.
            this.contentView.setVisibility(View.GONE);
            return contentView;
        }

        // Without the custom dialog, building the view is handed to the base class.
        return super.onCreateView(context, true);
    }

    @Override
    public void showPermissionRationale(RequestPermissions permissions, RequestPermissionHandler handler, boolean useCustomDialog) {

        if (useCustomDialog) {
            // While permissions.requesting is true, the call does nothing and leaves the views as
            // they are.
            if (!permissions.requesting) {

                titleView.setText(permissions.rationaleTitle);
                descriptionView.setText(permissions.rationaleDescription);

                contentView.setVisibility(View.VISIBLE);

                // Listeners are replaced on every showing, so each click acts on the latest
                // permissions and handler.
                agreeButton.setOnClickListener(v -> {
                    // The card is hidden before the handler is asked to request, so it no longer
                    // covers the screen during the request.
                    contentView.setVisibility(View.GONE);

                    handler.requestPermission(permissions);
                });

                // Disagree does not change the overlay's visibility here.
                disagreeButton.setOnClickListener(v -> handler.skipPermission(permissions));
            }

        } else {
            super.showPermissionRationale(permissions, handler,false);
        }
    }
}
