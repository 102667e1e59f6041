package com.beldetia.apidiscovery.linenote;

/**
 * A simple choice wrapper: pairs the {@link ChoiceDescriptor} of a choice with the
 * {@link InstantiateChoice} that produces the instance once the choice is selected.
 */
interface ChoiceWrapper<T> {

    /**
     * Produces the instance once parameter values are available.
     */
    InstantiateChoice<T> instantiateChoice();
    /**
     * The user-facing label, description and parameters of this choice.
     */
    ChoiceDescriptor choiceDescription();    

}
