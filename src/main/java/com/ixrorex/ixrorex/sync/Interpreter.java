/*
 * Runs Commands against the one SyncWrapper given at construction, letting each Command choose its
 * wrapper operation; a null Command yields false or null instead of running.
 */
package com.ixrorex.ixrorex.sync;

import com.ixrorex.ixrorex.db.SyncWrapper;
import com.ixrorex.ixrorex.model.CosmoElement;

public class Interpreter implements IInterpreter{
	SyncWrapper wrapper;

	public Interpreter(SyncWrapper syncWrapper)
	{
		wrapper = syncWrapper;
	}

	@Override
	public boolean executeCommand(Command c) {
		if (c == null) return false;
		return c.execute(wrapper);
	}

	public CosmoElement executeCommandGruppo(Command c,boolean arrivonTutti,Integer arrivato,int strCont,CosmoElement[] lista) {
		if (c == null) return null;
		return c.executeGruppo(wrapper,arrivonTutti,arrivato,strCont,lista);
	}
}
