/*
 * Quick-settings tile: while a capture session is open, a tap starts CaptureService for another
 * shot; otherwise it opens CropActivity in ask mode and collapses the panel so the capture prompt
 * can show.
 */
package app.norretro.twa;

import android.content.Intent;
import android.service.quicksettings.TileService;

/**
 * The quick-settings tile: a tap asks for a capture session from the crop screen, or takes a shot.
 */
public class CaptureTile extends TileService {

    @Override
    public void onClick() {
        if (CaptureService.running()) {
            startService(new Intent(this, CaptureService.class));
        } else {
            startActivityAndCollapse(new Intent(this, CropActivity.class)
                    .putExtra(CropActivity.ASK, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
