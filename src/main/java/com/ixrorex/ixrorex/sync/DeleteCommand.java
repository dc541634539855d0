package com.ixrorex.ixrorex.sync;

import com.ixrorex.ixrorex.db.SyncWrapper;
import com.ixrorex.ixrorex.model.CosmoElement;

/**
 * Command that removes its element from the database during sync.
 */
public class DeleteCommand extends Command
{
	public DeleteCommand(CosmoElement element)
	{
		super(element);
	}

	//FA UNA DELETE DIRETTA SU DB
	@Override
	public boolean execute(SyncWrapper wrapper)
	{
		wrapper.deleteElementSync(element);
		return true;
	}

	
	@Override
	public CosmoElement executeGruppo(SyncWrapper wrapper, boolean save, Integer arrivato, int strCont, CosmoElement[] str)
	{
		// Used for group processing; the wrapper decides what to return.
		return wrapper.deleteElementGruppo(element, save, arrivato, strCont,str);
	}


}
