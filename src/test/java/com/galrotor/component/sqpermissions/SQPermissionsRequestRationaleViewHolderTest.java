/*
 * Runs one shared check over SQPermissionsRequestRationaleViewHolder in both its custom-dialog and
 * plain modes. The holder builds a view that starts hidden. showPermissionRationale shows it,
 * filled with the rationale title and description, only when the request is not already in
 * progress. The card's two buttons forward to skipPermission or requestPermission on the handler.
 * The handler records which callback ran, writing "?" if handed a different RequestPermissions
 * object.
 */
package com.galrotor.component.sqpermissions;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrotor.base.permissions.RequestPermissionHandler;
import com.galrotor.base.permissions.RequestPermissions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQPermissionsRequestRationaleViewHolderTest {

    /**
     * Handler calls in order, so the final assertion also proves the order of the decline and
     * accept clicks.
     */
    private final List<String> calls = new ArrayList<>();
    private final RequestPermissions permissions = new RequestPermissions();
    private final RequestPermissionHandler handler = new RequestPermissionHandler() {
        public void requestPermission(RequestPermissions p) {
            calls.add(p == permissions ? "request" : "?");
        }

        public void skipPermission(RequestPermissions p) {
            calls.add(p == permissions ? "skip" : "?");
        }
    };

    @Test
    public void customDialogOverlayShowsRationaleAndPassesChoiceOn() {
        check(true);
    }

    @Test
    public void withoutCustomDialogBaseHolderDoesTheSame() {
        check(false);
    }

    private void check(boolean custom) {
        SQPermissionsRequestRationaleViewHolder holder = new SQPermissionsRequestRationaleViewHolder(custom);
        View view = holder.onCreateView(RuntimeEnvironment.getApplication(), custom);
        assertEquals(custom, view instanceof FrameLayout);
        // In custom mode the root is a FrameLayout overlay whose first child is the card;
        // otherwise the root is the card itself. The card's children are 0 title, 1 description, 2
        // accept button, 3 decline button.
        ViewGroup card = (ViewGroup) (custom ? ((ViewGroup) view).getChildAt(0) : view);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("同意", ((TextView) card.getChildAt(2)).getText().toString());
        assertEquals("不同意", ((TextView) card.getChildAt(3)).getText().toString());

        // While requesting is true the holder leaves the view hidden. Only after it becomes false
        // does the same call show the rationale.
        permissions.requesting = true;
        permissions.rationaleTitle = "存储权限";
        permissions.rationaleDescription = "保存截图需要存储权限";
        holder.showPermissionRationale(permissions, handler, custom);
        assertEquals(View.GONE, view.getVisibility());

        permissions.requesting = false;
        holder.showPermissionRationale(permissions, handler, custom);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("存储权限", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals("保存截图需要存储权限", ((TextView) card.getChildAt(1)).getText().toString());

        // Decline records "skip" but leaves the view visible. Accept then records "request" and
        // hides it.
        card.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, view.getVisibility());
        card.getChildAt(2).performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(List.of("skip", "request"), calls);
    }
}
