/*
 * Update variant of Command: both methods pass the element given at construction to the
 * SyncWrapper's update routines and return their result, a boolean for a single row and an element
 * for the grouped form.
 */
package com.ixrorex.ixrorex.sync;

import com.ixrorex.ixrorex.db.SyncWrapper;
import com.ixrorex.ixrorex.model.CosmoElement;

public class UpdateCommand extends Command {

	public UpdateCommand(CosmoElement element) {
		super(element);
	}

	@Override
	public boolean execute(SyncWrapper wrapper) {
		
		return wrapper.updateElementSync(element);

	}

	@Override
	public CosmoElement executeGruppo(SyncWrapper wrapper, boolean arrivonTutti, Integer arrivato, int strCont, CosmoElement[] lista) {
		return wrapper.updateElementGruppo(element, arrivonTutti, arrivato, strCont, lista);
	}

}
