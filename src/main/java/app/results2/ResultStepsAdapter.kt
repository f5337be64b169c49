/*
 * Shows DocumentStep items as rows that begin in a pulsing loading state. A row animates to its
 * step's icon and colour when the step's state differs from the one the row last showed. Each
 * StepViewHolder remembers that state, so rebinding an unchanged row skips the animations.
 * setSteps swaps the whole list and calls notifyDataSetChanged to rebind every visible row. Titles
 * come either from string resources joined by a space or from plain text.
 */
package app.results2

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsStepStateEnum
import com.gallaza.gallazaSdk.uicomponents.identificationresults.GallazaPulsatorLayout

import app.ids.ColorRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable

import steps.DocumentStep
import steps.StepTitle

// Renders the animated list of identification result steps.
class ResultStepsAdapter(
    documentStepsResId: List<DocumentStep>,
    private val context: Context
) : RecyclerView.Adapter<ResultStepsAdapter.StepViewHolder>() {
    /**
     * Replaced as a whole by setSteps. Positions index into it directly, so its size is the item
     * count.
     */
    private var steps = documentStepsResId
    private var resultsReady = false
    /**
     * Passed to each row's loading view on every bind. Only setSteps changes it.
     */
    private var clearMemoryEnabled = false

    inner class StepViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null means the holder has never been bound. After that it mirrors the last state whose
         * icon was animated. It belongs to the recycled holder, not to the position.
         */
        var state: IdentificationResultsStepStateEnum? = null
        val circleView: ImageView = itemView.findViewById(ResourceIdTable.resultsItemStepCircle)
        val titleView: TextView = itemView.findViewById(ResourceIdTable.resultsItemStepTitle)
        val dividerTop: ImageView = itemView.findViewById(ResourceIdTable.resultsItemStepDividerTop)
        val dividerBottom: ImageView = itemView.findViewById(ResourceIdTable.resultsItemStepDividerBottom)
        val loadingView: GallazaPulsatorLayout = itemView.findViewById(ResourceIdTable.resultsItemStepLoadingCircle)
    }

    fun markResultsReady() {
        resultsReady = true
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StepViewHolder {
        val view =
            LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.resultStepItem, parent, false)
        return StepViewHolder(view)
    }

    private fun showStepIcon(
        holder: StepViewHolder,
        stepIndex: Int
    ) {
        // Both dividers get the same resource and fade in over 2000 ms. Visibility stays as
        // onBindViewHolder set it.
        animateIcon(holder.dividerTop, steps[stepIndex].dividerResId, 2000L)
        animateIcon(holder.dividerBottom, steps[stepIndex].dividerResId, 2000L)
    }

    override fun onBindViewHolder(
        holder: StepViewHolder,
        position: Int
    ) {
        holder.loadingView.setEnabledToClearMemory(clearMemoryEnabled)
        holder.dividerTop.visibility = View.VISIBLE
        holder.dividerBottom.visibility = View.VISIBLE
        // The order of the checks matters for a single row: position 0 is also the last, so only
        // the bottom divider is hidden. With three rows, row 0 makes its top divider INVISIBLE but
        // keeps the space, and row 2 makes its bottom divider GONE.
        if (position == getItemCount() - 1) {
            holder.dividerBottom.visibility = View.GONE
        } else if (position == 0) {
            holder.dividerTop.visibility = View.INVISIBLE
        }
        // A new holder starts in LOADING with the pulsator running. If the step is also LOADING,
        // the block below is skipped and the row keeps pulsing.
        if (holder.state == null) {
            holder.state = IdentificationResultsStepStateEnum.LOADING
            holder.loadingView.visibility = View.VISIBLE
            holder.loadingView.start()
        }
        // Enum values compare correctly by identity. A recycled holder moved to a row with the
        // same state as its previous one skips this block, so it keeps its old icon and title
        // colour.
        if (holder.state !== steps[position].state) {
            holder.state = steps[position].state
            animateIcon(holder.circleView, steps[position].iconResId, 1000L)
            fadeOutLoading(holder.loadingView)
            if (steps[position].state === IdentificationResultsStepStateEnum.SUCCESS) {
                holder.titleView.setTextColor(ContextCompat.getColor(this.context, ColorRes.success))
            } else if (steps[position].state === IdentificationResultsStepStateEnum.ERROR) {
                holder.titleView.setTextColor(ContextCompat.getColor(this.context, ColorRes.error))
            }
            // Even with a zero delay, the divider animation is deferred until after the current
            // bind on the main thread. The lambda captures this holder and position.
            Handler(Looper.getMainLooper()).postDelayed(
                { this.showStepIcon(holder, position) },
                0L
            )
        }
        // If the title matches neither subtype, setText is never called, and a recycled row keeps
        // its earlier title.
        var titleText: String? = ""
        val stepTitle: StepTitle = steps[position].title
        if (stepTitle is StepTitle.ResourceStepTitle) {
            val stepTitleStart = this.context.getResources().getString(stepTitle.stepTitleStart)
            val stepTitleEnd = stepTitle.stepTitleEnd
            if (stepTitleEnd != null) {
                // For example, a start string "Document" and an end string "checked" give
                // "Document checked".
                titleText = stepTitleStart + " " + this.context.getResources().getString(stepTitleEnd)
            } else {
                titleText = stepTitleStart
            }
            holder.titleView.setText(titleText)
        } else if (stepTitle is StepTitle.TextStepTitle) {
            val stepTitleText = stepTitle.text
            holder.titleView.setText(stepTitleText)
        }
        // Restarts the pulsator if it has stopped, such as after the holder was recycled.
        if (!holder.loadingView.isStarted) {
            holder.loadingView.start()
        }
    }

    fun setSteps(steps: List<DocumentStep>, clearMemoryEnabled: Boolean) {
        this.steps = steps
        this.clearMemoryEnabled = clearMemoryEnabled
        notifyDataSetChanged()
    }

    private fun animateIcon(view: ImageView, res: Int, animationDuration: Long) {
        view.setImageResource(res)
        // Every call restarts from full transparency. Earlier animations on the same view are not
        // cancelled.
        val anim = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f)
        anim.setDuration(animationDuration).start()
    }

    private fun fadeOutLoading(view: GallazaPulsatorLayout) {
        ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f).setDuration(1000).start()
    }

    override fun getItemCount(): Int {
        return steps.size
    }
}
