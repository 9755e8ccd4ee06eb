package com.galmebex.readlib.reader.model;

import androidx.annotation.NonNull;

import com.galmebex.readlib.backup.v2sync.model.Inner;

/**
 * An anchor of the old (v2) sync data with the position it was read at, as stored by gson.
 */
public class PositionAnchorModel extends AnchorModel {
    private static final long serialVersionUID = 1L;

    @NonNull
    public Inner positionModel = new Inner();

    @NonNull
    public Inner getPositionModel() {
        return positionModel;
    }
}
