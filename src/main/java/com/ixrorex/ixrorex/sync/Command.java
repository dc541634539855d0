/*
 * Abstract base for an operation on one CosmoElement, applied through a SyncWrapper. Subclasses
 * supply both a single execute and a grouped executeGruppo form.
 */
package com.ixrorex.ixrorex.sync;

import com.ixrorex.ixrorex.db.SyncWrapper;
import com.ixrorex.ixrorex.model.CosmoElement;

public abstract class Command {

    protected CosmoElement element;

    public Command(CosmoElement element) {
        this.element = element;
    }

    public CosmoElement getElement() {
        return element;
    }

    abstract public boolean execute(SyncWrapper sw);

    abstract public CosmoElement executeGruppo(SyncWrapper wrapper, boolean arrivonTutti, Integer arrivato, int strCont, CosmoElement[] lista);

}
