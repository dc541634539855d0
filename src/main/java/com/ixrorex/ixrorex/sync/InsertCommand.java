/*
 * Insert form of Command: both entry points forward the held element to the SyncWrapper insert
 * methods, singly with a boolean or batched with the group arguments passed through unchanged.
 */
package com.ixrorex.ixrorex.sync;

import com.ixrorex.ixrorex.db.SyncWrapper;
import com.ixrorex.ixrorex.model.CosmoElement;

public class InsertCommand extends Command{

	public InsertCommand(CosmoElement elem) {
		super(elem);
	}

	@Override
	public boolean execute(SyncWrapper syncWrapper) {
		return syncWrapper.insertElementSync(element);
	}

	@Override
	public CosmoElement executeGruppo(SyncWrapper wrapper,boolean arrivonTutti,Integer arrivato,int strCont,CosmoElement[] lista) {
		return wrapper.insertElementGruppo(element,arrivonTutti,arrivato,strCont,lista);
	}

}
