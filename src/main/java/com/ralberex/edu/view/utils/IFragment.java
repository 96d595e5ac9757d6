/*
 * Declares the resume and pause callbacks that implementing fragments provide.
 */
package com.ralberex.edu.view.utils;

public interface IFragment {
        public void onResumeFragment();
        
        public void onPauseFragment();
    }
