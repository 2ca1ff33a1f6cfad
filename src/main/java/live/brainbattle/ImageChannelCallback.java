package live.brainbattle;

import android.net.Uri;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.ChannelApi;

import java.io.File;

/**
 * Streams one local picture over the channel the service opened to the watch. Nothing is sent
 * when the channel could not be opened.
 */
final class ImageChannelCallback implements ResultCallback<ChannelApi.OpenChannelResult> {
    final AHADataLayerListenerService service;
    final File file;

    ImageChannelCallback(AHADataLayerListenerService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public final void onResult(ChannelApi.OpenChannelResult result) {
        if (result.getStatus().isSuccess() && result.getChannel() != null) {
            result.getChannel().sendFile(this.service.googleApiClient, Uri.fromFile(this.file));
        }
    }
}
