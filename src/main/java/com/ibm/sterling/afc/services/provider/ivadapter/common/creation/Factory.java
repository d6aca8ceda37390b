package com.ibm.sterling.afc.services.provider.ivadapter.common.creation;

import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

/**
 * A generic interface design to aid in creation and lookup / reuse of common
 * data structures.
 */
public interface Factory<I, O, E extends Exception>
{
    /**
     * Returns an instance of the requested type.
     * 
     * @param forInput
     *        A request tailoring input. This value varies from implementation
     *        to implementation. This value provides necessary information to
     *        the factory to return an appropriate object.
     * @return An instance of the requested type.
     */
    public O getInstance(
        I forInput)
        throws E;
    
    /**
     * A {@link Function} implementation of a factory.
     */
    public static class FunctionalFactory<I, O, E extends Exception>
        implements Function<I, O, E>
    {
        /**
         * The wildcards let a factory that accepts a wider input type, or returns a narrower
         * output type, serve as this function unchanged.
         */
        private final Factory<? super I, ? extends O, ? extends E> factory;

        public FunctionalFactory(
            final Factory<? super I, ? extends O, ? extends E> factory)
        {
            this.factory = factory;
        }

        @Override
        public O execute(
            final I input)
            throws E
        {
            // The input goes to getInstance as it is. Null handling and any reuse of instances
            // belong to the wrapped factory.
            return getFactory().getInstance(input);
        }

        protected Factory<? super I, ? extends O, ? extends E> getFactory()
        {
            return factory;
        }
    }
}
