package com.baidu.simeji.settings.guide;

/**
 * Receives guide step notifications; step IDs are defined by the caller.
 */
public interface GuideStepListener {
    /**
     * notifies the step.
     *
     * @param step ID of this step.
     */
    public void onGuideStep(int step);
}
