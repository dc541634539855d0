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
	public CosmoElement executeGruppo(SyncWrapper wrapper, boolean save, Integer arrivato, int strCont, CosmoElement str[]) {
		return wrapper.updateElementGruppo(element, save, arrivato, strCont, str);
	}

}
