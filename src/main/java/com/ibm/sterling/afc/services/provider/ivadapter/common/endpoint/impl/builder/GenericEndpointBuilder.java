/*
 * Assembles GenericEndpoint instances step by step: the public constructor gives every constant of
 * the action enum its own chain around one shared core function, each prepend or postpend call
 * returns a new builder holding a newly built EnumMap, and build hands the current map and action
 * mapper to the endpoint. Changes that apply to all actions rebuild every chain, while the
 * per-action variants copy the map and replace one entry. Prepending to all actions also extends
 * the action mapper, so classification keeps seeing input in the form the old mapper expects.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.builder;

import com.ibm.sterling.afc.services.provider.ivadapter.common.creation.Builder;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.GenericEndpoint;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.chain.FunctionChain;

import java.util.EnumMap;

public class GenericEndpointBuilder<A extends Enum<A>, I, O, E extends RuntimeException>
    implements
        Builder<GenericEndpoint<A, I, O, E>, GenericEndpointBuilder.InvalidEndpointBuildException>
{
    /**
     * Needed to create empty EnumMaps when every chain is rebuilt; the copy-based per-action
     * methods do not use it.
     */
    private final Class<A> actionTypeClass;
    private final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses;
    private final Function<? super I, ? extends A, ? extends E> actionMapping;
    
    public GenericEndpointBuilder(
        final Class<A> actionType,
        final Function<? super I, ? extends O, ? extends E> coreEndpointFunction,
        final Function<? super I, ? extends A, ? extends E> actionMapping)
    {
        this(actionType, populateCoreMap(actionType, coreEndpointFunction), actionMapping);
    }
    
    protected GenericEndpointBuilder(
        final EndpointInfo<A, I, O, E> endpointInfo)
    {
        this(endpointInfo.getActionTypeClass(), endpointInfo.getEndpointProcesses(),
            endpointInfo.getActionMapper());
    }
    
    protected GenericEndpointBuilder(
        final Class<A> actionTypeClass,
        final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses,
        final Function<? super I, ? extends A, ? extends E> actionMapping)
    {
        this.actionTypeClass = actionTypeClass;
        this.endpointProcesses = endpointProcesses;
        this.actionMapping = actionMapping;
    }
    
    @Override
    public GenericEndpoint<A, I, O, E> build()
    {
        // Only the map and the mapper are checked; the public constructor always supplies a
        // non-null map, so there a null mapper is what triggers this.
        if (getEndpointProcesses() == null || getActionMapping() == null)
        {
            throw new InvalidEndpointBuildException(
                "Required Build Argument(s) Unset." + getEndpointProcesses() + ", "
                    + getActionMapping());
        }
        
        return new GenericEndpoint<>(getEndpointProcesses(), getActionMapping());
    }
    
    /**
     * Every chain gets newHead at its front, and the mapper becomes newHead followed by the old
     * mapper, so newHead runs twice per execute: once to classify the input and once inside the
     * selected chain.
     */
    public GenericEndpointBuilder<A, I, O, E> prepend(
        final Function<? super I, ? extends I, ? extends E> newHead)
    {
        return new GenericEndpointBuilder<>(
            generateHeadEndpointInfo(newHead,
                new FunctionChain(getActionMapping()).prepend(newHead)));
    }
    
    /**
     * Changes the input type to NI: chains start with newHead, while the mapper starts with
     * conversionMapper instead, letting classification use a different NI-to-I conversion than
     * processing does.
     */
    public <NI> GenericEndpointBuilder<A, NI, O, E> prepend(
        final Function<? super NI, ? extends I, ? extends E> newHead,
        final Function<? super NI, ? extends I, ? extends E> conversionMapper)
    {
        return new GenericEndpointBuilder<>(
            generateHeadEndpointInfo(newHead,
                new FunctionChain(getActionMapping()).prepend(conversionMapper)));
    }
    
    /**
     * Only the chain for actionType changes and the mapper is kept, so classification sees the
     * input before newHead; actionType must already have a chain in the map, or the prepend on the
     * null lookup throws NullPointerException.
     */
    public GenericEndpointBuilder<A, I, O, E> prepend(
        final A actionType,
        final Function<? super I, ? extends I, ? extends E> newHead)
    {
        return new GenericEndpointBuilder<>(generateHeadEndpointInfo(actionType, newHead));
    }
    
    /**
     * Appends newTail to every chain, so the endpoint's output type becomes NO; the mapper is
     * unaffected because it only reads input.
     */
    public <NO> GenericEndpointBuilder<A, I, NO, E> postpend(
        final Function<? super O, ? extends NO, ? extends E> newTail)
    {
        return new GenericEndpointBuilder<>(generateTailEndpointInfo(newTail));
    }
    
    /**
     * Adds a tail to one action only, so the tail must keep the output type O shared by all
     * chains.
     */
    public GenericEndpointBuilder<A, I, O, E> postpend(
        final A actionType,
        final Function<? super O, ? extends O, ? extends E> newTail)
    {
        return new GenericEndpointBuilder<>(generateTailEndpointInfo(actionType, newTail));
    }
    
    protected <NI> EndpointInfo<A, NI, O, E> generateHeadEndpointInfo(
        final Function<? super NI, ? extends I, ? extends E> newHead,
        final Function<? super NI, ? extends A, ? extends E> actionMapper)
    {
        // Starts from an empty map and re-adds each existing key, so actions missing from the
        // current map stay missing.
        final EnumMap<A, FunctionChain<? super NI, ? extends O, E>> newProcesses =
            new EnumMap<>(getActionTypeClass());
        
        for (final A actionType : getEndpointProcesses().keySet())
        {
            newProcesses.put(actionType, ((FunctionChain) getEndpointProcesses().get(actionType)).prepend(newHead));
        }
        
        return new EndpointInfo<>(getActionTypeClass(), newProcesses, actionMapper);
    }
    
    protected EndpointInfo<A, I, O, E> generateHeadEndpointInfo(
        final A actionType,
        final Function<? super I, ? extends I, ? extends E> newHead)
    {
        // The EnumMap copy constructor keeps all other actions' chains; only the entry for
        // actionType is replaced.
        final EnumMap<A, FunctionChain<? super I, ? extends O, E>> newProcesses =
            new EnumMap<>(getEndpointProcesses());
        
        newProcesses.put(actionType, ((FunctionChain) getEndpointProcesses().get(actionType)).prepend(newHead));
        
        return new EndpointInfo<>(getActionTypeClass(), newProcesses, getActionMapping());
    }
    
    protected <NO> EndpointInfo<A, I, NO, E> generateTailEndpointInfo(
        final Function<? super O, ? extends NO, ? extends E> newTail)
    {
        final EnumMap<A, FunctionChain<? super I, ? extends NO, E>> newProcesses =
            new EnumMap<>(getActionTypeClass());
            
        for (final A actionType : getEndpointProcesses().keySet())
        {
            newProcesses.put(actionType, ((FunctionChain) getEndpointProcesses().get(actionType)).postpend(newTail));
        }
        
        return new EndpointInfo<>(getActionTypeClass(), newProcesses, getActionMapping());
    }
    
    protected EndpointInfo<A, I, O, E> generateTailEndpointInfo(
        final A actionType,
        final Function<? super O, ? extends O, ? extends E> newTail)
    {
        final EnumMap<A, FunctionChain<? super I, ? extends O, E>> newProcesses =
            new EnumMap<>(getEndpointProcesses());
            
        newProcesses.put(actionType, ((FunctionChain) getEndpointProcesses().get(actionType)).postpend(newTail));
        
        return new EndpointInfo<>(getActionTypeClass(), newProcesses, getActionMapping());
    }
    
    protected Class<A> getActionTypeClass()
    {
        return actionTypeClass;
    }
    
    protected EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> getEndpointProcesses()
    {
        return endpointProcesses;
    }
    
    protected Function<? super I, ? extends A, ? extends E> getActionMapping()
    {
        return actionMapping;
    }
    
    /**
     * Carries the three parts of a derived builder so the protected single-argument constructor
     * can take the result of a generate method directly.
     */
    protected static class EndpointInfo<A extends Enum<A>, I, O, E extends RuntimeException>
    {
        private final Class<A> actionTypeClass;
        private final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses;
        private final Function<? super I, ? extends A, ? extends E> actionMapping;
        
        public EndpointInfo(
            final Class<A> actionTypeClass,
            final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses,
            final Function<? super I, ? extends A, ? extends E> actionMapping)
        {
            this.actionTypeClass = actionTypeClass;
            this.endpointProcesses = endpointProcesses;
            this.actionMapping = actionMapping;
        }
        
        public Class<A> getActionTypeClass()
        {
            return actionTypeClass;
        }
        
        public EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> getEndpointProcesses()
        {
            return endpointProcesses;
        }
        
        public Function<? super I, ? extends A, ? extends E> getActionMapper()
        {
            return actionMapping;
        }
    }
    
    /**
     * Creates a distinct FunctionChain per enum constant, each wrapping the same coreFunction; for
     * an enum with three constants the map holds three chains, so every action resolves and
     * per-action edits replace separate entries.
     */
    private static <A extends Enum<A>, I, O, E extends Exception>
        EnumMap<A, ? extends FunctionChain<I, O, E>> populateCoreMap(
            final Class<A> enumClass,
            final Function<? super I, ? extends O, ? extends E> coreFunction)
    {
        final EnumMap<A, FunctionChain<I, O, E>> map =
            new EnumMap<>(enumClass);
            
        for (final A actionType : enumClass.getEnumConstants())
        {
            map.put(actionType, new FunctionChain(coreFunction));
        }
        
        return map;
    }
    
    /**
     * Unchecked, which satisfies Builder's exception bound without forcing callers of build to
     * catch it.
     */
    public static class InvalidEndpointBuildException
        extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        
        public InvalidEndpointBuildException(
            final String message)
        {
            super(message);
        }
    }
}
