/*
 * Answers each widget list request with a new ListRemoteViewsFactory built from the application
 * context and the request's intent.
 */
package uk.obsavik.tomorrow;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
