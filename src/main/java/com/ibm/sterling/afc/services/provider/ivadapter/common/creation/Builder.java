/*
 * Declares a creation contract whose build may throw E, plus an adapter that exposes any builder
 * as a Function which ignores its Void input and returns whatever build yields.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.creation;

import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

public interface Builder<O, E extends Exception>
{
    public O build() throws E;
    
    public static class FunctionalBuilder<O, E extends Exception>
        implements Function<Void, O, E>
    {
        private final Builder<? extends O, ? extends E> builder;

        public FunctionalBuilder(
            Builder<? extends O, ? extends E> builder)
        {
            this.builder = builder;
        }

        @Override
        public O execute(
            Void input)
            throws E
        {
            // Each execute makes a separate build call; the input, which can only be null, is not
            // read.
            return getBuilder().build();
        }

        protected Builder<? extends O, ? extends E> getBuilder()
        {
            return builder;
        }
    }
}
