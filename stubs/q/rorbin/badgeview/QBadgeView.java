// Stand-in for q.rorbin badgeview (QBadgeView), not served: the app only creates one, so it is a plain
// view with no badge set.
package q.rorbin.badgeview;

import android.content.Context;
import android.view.View;

public class QBadgeView extends View {

    public QBadgeView(Context context) {
        super(context);
    }
}
