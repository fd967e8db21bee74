/*
 * Gives analysis fragments a settable period that subclasses read when building content.
 */
package app.analysis2;

import app.analysis.AnalysisFragment;

public abstract class AnalysisFragmentBase extends AnalysisFragment {
    protected int period;

    public void setPeriod(int period) {
        this.period = period;
    }
}
