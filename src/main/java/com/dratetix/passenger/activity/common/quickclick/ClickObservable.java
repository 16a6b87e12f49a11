/*
 * Turns clicks on one view into an RxJava source: the constructor installs the click listener, and
 * each click emits the clicked view to the emitter from the most recent subscribe call, so clicks
 * before any subscription are dropped.
 */
package com.dratetix.passenger.activity.common.quickclick;

import android.view.View;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ClickObservable implements ObservableOnSubscribe<View> {
    private ObservableEmitter mEmitter;
    public ClickObservable(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEmitter!=null){
                    mEmitter.onNext(v);
                }
            }
        });
    }

    @Override
    public void subscribe(ObservableEmitter<View> emitter) throws Exception {
        this.mEmitter = emitter;
    }
}
