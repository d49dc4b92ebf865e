/*
 * Contract a setup host implements so its screens can move forward, go back or end the flow.
 */
package nl.daldevio.android.cleaner.setupflow.base;

public interface IScreenFlowHandler {

    public void next();

    public void back();

    public void end(boolean cancelled);
}
