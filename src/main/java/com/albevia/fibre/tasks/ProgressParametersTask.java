/*
 * Adds a no-argument execute() to ProgressTask: a subclass builds its own parameters in
 * getParameters, and execute() forwards them to execute(Parameters). The message constants are
 * shared progress texts that subclasses can show. Parameters here is a type variable, not the
 * nested Parameters classes of other tasks.
 */
package com.albevia.fibre.tasks;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;

public abstract class ProgressParametersTask<Parameters, R extends FibreResult> extends ProgressTask<Parameters, R> {

    public static final String MESSAGE_CONTACTING_THE_SERVER = "Contacting the server.";
    public static final String MESSAGE_FINISHING = "Finishing.";
    public static final String MESSAGE_SERVER_PREPARING_DATA_THIS_MAY_TAKE_SEVERAL_MINUTES = "The server is preparing the data. This may take several minutes.";
    public static final String MESSAGE_THIS_MAY_TAKE_A_FEW_MOMENTS = "This may take a few moments depending on your connection speed.";

    protected abstract Parameters getParameters();

    public ProgressParametersTask(boolean showDialog, ObjectCallback<R> resultsCallback){
        super(showDialog, resultsCallback);
    }

    public ProgressParametersTask(ObjectCallback<R> resultsCallback){
        super(resultsCallback);
    }

    /**
     * getParameters runs synchronously on the thread that calls execute(), before
     * execute(Parameters) is reached.
     */
    public void execute(){
        Parameters parameters = getParameters();
        execute(parameters);
    }
}
