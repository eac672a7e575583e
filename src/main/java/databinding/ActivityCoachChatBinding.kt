/*
 * Inflates coach_activity_chat and looks up its views by id once. The toolbar header views and the
 * attachment options are grouped into nested holder classes that search the same root. Each holder
 * does its lookups when it is constructed, so the whole tree is resolved by the time inflate
 * returns.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.myflex.R

/** View binding of coach_activity_chat. */
class ActivityCoachChatBinding private constructor(val root: View) {
    val coachHeader = CoachHeader(root)
    val chatInput: EditText = root.findViewById(R.id.chatInput)
    val chatButtonSend: View = root.findViewById(R.id.chatButtonSend)
    val chatButtonAdd: View = root.findViewById(R.id.chatButtonAdd)
    val chatLayoutBottomOverlay: View = root.findViewById(R.id.chatLayoutBottomOverlay)
    val scrollToBottomButton: View = root.findViewById(R.id.scrollToBottomButton)
    val attachmentMenu = AttachmentMenu(root)
    val chatRecyclerView: RecyclerView = root.findViewById(R.id.chatRecyclerView)
    val unreadBadge: TextView = root.findViewById(R.id.unreadBadge)

    /**
     * Searches the whole root rather than a header subtree, so these ids must not repeat elsewhere
     * in the layout.
     */
    class CoachHeader(root: View) {
        val toolbar: Toolbar = root.findViewById(R.id.toolbar)
        val coachNameLayout: View = root.findViewById(R.id.coachNameLayout)
        val imageProfile: ImageView = root.findViewById(R.id.imageProfile)
        val textName: TextView = root.findViewById(R.id.textName)
        val textState: TextView = root.findViewById(R.id.textState)
    }

    /**
     * Also searches the whole root; it holds the camera and gallery entries and the gallery
     * separator.
     */
    class AttachmentMenu(root: View) {
        val layoutCamera: View = root.findViewById(R.id.layoutCamera)
        val layoutGallery: View = root.findViewById(R.id.layoutGallery)
        val separatorGallery: View = root.findViewById(R.id.separatorGallery)
    }

    companion object {
        /**
         * No parent is given, so the root has no layout params until the activity attaches it.
         */
        @JvmStatic fun inflate(inflater: LayoutInflater) =
            ActivityCoachChatBinding(inflater.inflate(R.layout.coach_activity_chat, null, false))
    }
}
