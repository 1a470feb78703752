package com.zenrelor.utils;

import androidx.lifecycle.ViewModel;

/**
 * The flag is a boxed Boolean: unboxing it while null throws.
 */
public class Route66ViewModel extends ViewModel
{
    //Indica se devo continuare a caricare informazioni dal server o smettere
    public Boolean IsRunning = true;
}
