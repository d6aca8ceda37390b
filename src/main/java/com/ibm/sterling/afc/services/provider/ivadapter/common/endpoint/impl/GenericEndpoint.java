/*
 * Routes each input to one of several function chains chosen by an enum action: the action-mapping
 * function classifies the input, the EnumMap supplies the chain registered for that action, and
 * that chain turns the same original input into the result. An action without a chain, including a
 * null action, ends in InvalidEndpointActionException.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.Endpoint;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.chain.FunctionChain;

import java.util.EnumMap;

/**
 * A Generic {@link Endpoint} implementation capable of handling disparate
 * types of endpoint invocations and routing them to various
 * {@link FunctionChain}s.
 */
public class GenericEndpoint<A extends Enum<A>, I, O, E extends RuntimeException>
    implements Endpoint<I, O, E>
{
    /**
     * Actions absent from this map are only detected when an input maps to them, not at
     * construction.
     */
    private final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, ? extends E>> endpointProcesses;
    private final Function<? super I, ? extends A, ? extends E> actionMapping;
    
    public GenericEndpoint(
        final EnumMap<A, ? extends  FunctionChain<? super I, ? extends O, ? extends E>> endpointProcesses,
        final Function<? super I, ? extends A, ? extends E> actionMapping)
    {
        this.endpointProcesses = endpointProcesses;
        this.actionMapping = actionMapping;
    }

    @Override
    public O execute(
        final I input)
    {
        // The mapper and the chain both receive the unmodified input, so classification never sees
        // anything the chain computes.
        return resolveProcessForInput(input)
            .execute(input);
    }
    
    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        
        // EnumMap iterates in enum declaration order, giving one line per action in that order
        // before the mapper line.
        for (final A actionType : getEndpointProcesses().keySet())
        {
            builder
                .append(actionType)
                .append(": ")
                .append(getEndpointProcesses().get(actionType))
                .append("\n");
        }
        
        builder.append("Action Mapper: " + getActionMappingFunction());
        
        return builder.toString();
    }
    
    protected FunctionChain<? super I, ? extends O, ? extends E> resolveProcessForInput(
        final I input)
    {
        // A null action is harmless here because EnumMap.get returns null for it, so the check
        // below reports it.
        final A endpointType = getActionMappingFunction().execute(input);
        final FunctionChain<? super I, ? extends O, ? extends E> endpointProcess =
            getEndpointProcesses().get(endpointType);
        
        if (endpointProcess == null)
        {
            throw new InvalidEndpointActionException(endpointType);
        }
        
        return endpointProcess;
    }

    protected EnumMap<A, ? extends FunctionChain<? super I, ? extends O, ? extends E>> getEndpointProcesses()
    {
        return endpointProcesses;
    }

    protected Function<? super I, ? extends A, ? extends E> getActionMappingFunction()
    {
        return actionMapping;
    }
    
    /**
     * Unchecked, so it leaves execute whatever E is.
     */
    public static class InvalidEndpointActionException
        extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        
        public InvalidEndpointActionException(
            final Enum<?> type)
        {
            super("Endpoint Has No Support for Action Type: " + type);
        }
    }
}
