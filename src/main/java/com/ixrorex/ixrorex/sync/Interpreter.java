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

	public CosmoElement executeCommandGruppo(Command c,boolean operazione,Integer sync,int strInsertCont,CosmoElement[] strInsert) {
		if (c == null) return null;
		return c.executeGruppo(wrapper,operazione,sync,strInsertCont,strInsert);
	}
}
