/*
 * Callback through which a chosen state is passed back as a StateModel.
 */
package com.melvolor.listeners;

import com.melvolor.model.StateModel;

public interface StateDialogResult {
    public void setState(StateModel stateModel);
}
