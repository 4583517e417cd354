/*
 * Builds a fixed set of hidden text labels from a string-array resource and plays one of five
 * scripted animation sequences over them on a TextSurface. The constructor reads a speed factor
 * and the strings, then lays out every label relative to one built before it, so the labels form
 * one chain of positions on the surface. play dispatches on the tutorial number to one private
 * method. That method scales its base durations by the speed factor and hands a single Sequential
 * to the surface together with the caller's end listener. The five sequences share state through
 * the labels: each later tutorial fades out labels that the one before it revealed, so the visible
 * result depends on calling them in ascending order on the same surface and object.
 */
package com.lorledex.magicart_free;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import su.levenetc.android.textsurface.Text;
import su.levenetc.android.textsurface.TextBuilder;
import su.levenetc.android.textsurface.TextSurface;
import su.levenetc.android.textsurface.animations.Alpha;
import su.levenetc.android.textsurface.animations.ChangeColor;
import su.levenetc.android.textsurface.animations.Circle;
import su.levenetc.android.textsurface.animations.Delay;
import su.levenetc.android.textsurface.animations.Parallel;
import su.levenetc.android.textsurface.animations.Rotate3D;
import su.levenetc.android.textsurface.animations.Sequential;
import su.levenetc.android.textsurface.animations.ShapeReveal;
import su.levenetc.android.textsurface.animations.SideCut;
import su.levenetc.android.textsurface.animations.Slide;
import su.levenetc.android.textsurface.animations.TransSurface;
import su.levenetc.android.textsurface.contants.Align;
import su.levenetc.android.textsurface.contants.Direction;
import su.levenetc.android.textsurface.interfaces.IEndListener;

/**
 * Plays the tutorial text animations on a TextSurface.
 */
public class TextSurfaceTutorial {

    /**
     * Multiplier applied to every animation duration. The constructor overwrites it from a
     * resource, so the initial 1 only holds until then. A value of 2 doubles each timing; for
     * example, 750 becomes 1500 ms.
     */
    private float _speed = 1f;

    /**
     * A single anti-aliased Paint handed to every TextBuilder below and passed on to each tutorial
     * method as its paint argument.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Labels of the first tutorial's opening group, built from strings 0 to 11. Each starts at
     * alpha 0, and tutorial1 both reveals it and fades it out again.
     */
    private Text textHi;
    private Text textMagicArt;
    private Text textIsARelaxationGame;
    private Text textAboutControlling;
    private Text textMagic;
    private Text textParticles;
    private Text textYouCreateMagic1;
    private Text textYouCreateMagic2;
    private Text textYouCreateMagic3;
    private Text textMagicCreatesArt1;
    private Text textMagicCreatesArt2;
    private Text textMagicCreatesArt3;

    /**
     * Labels for the second part of tutorial1, built from strings 12 to 21. They appear after the
     * opening group has faded. All but textByTouching and textMagicHarmony are faded out again
     * within tutorial1.
     */
    private Text textByTouching;
    private Text textYouCanCreate;
    private Text textRoadsOf;
    private Text textRoadsMagic;
    private Text textWorld;
    private Text textWorldShouldSave;
    private Text textMagicHarmony;
    private Text textSo;
    private Text textOldParticles;
    private Text textWillBeDestroyed;

    /**
     * Labels revealed at the end of tutorial1 from strings 22 to 26. tutorial3 fades out all five
     * of them, one per reveal step.
     */
    private Text textToCreate1;
    private Text textToCreate2;
    private Text textToCreate3;
    private Text textToCreate4;
    private Text textMoveFinger;

    /**
     * Labels shown by tutorial3 from strings 27 to 31; tutorial5 fades all five out.
     */
    private Text textToScatter1;
    private Text textToScatter2;
    private Text textToScatter3;
    private Text textToScatter4;
    private Text textToScatter5;

    /**
     * Closing label of tutorial3, built from string 32. tutorial5 fades it out as a step of its
     * own, not inside a Parallel.
     */
    private Text textPinchOutFingers;

    /**
     * Labels of tutorial5, built from strings 33 to 35. textToConcentrate1 is hidden at the end of
     * tutorial5 itself, while the other two stay visible until tutorial7 fades them.
     */
    private Text textToConcentrate1;
    private Text textToConcentrate2;
    private Text textToConcentrate3;
    /**
     * Closing label of tutorial5, built from string 36. tutorial7 fades it out in the same step
     * that reveals textControl6.
     */
    private Text textPinchIn;

    /**
     * Labels of tutorial7, built from strings 37 to 42. textControl1 is faded within tutorial7
     * while textControl5 appears; textControl2 to textControl6 are faded by tutorial9.
     */
    private Text textControl1;
    private Text textControl2;
    private Text textControl3;
    private Text textControl4;
    private Text textControl5;
    private Text textControl6;
    /**
     * Closing label of tutorial7, built from string 43 and faded out by tutorial9.
     */
    private Text textControlFinger;

    /**
     * Labels of tutorial9, built from strings 44 to 48 plus one space-only spacer. Every one
     * except the spacer fades out at the end of tutorial9.
     */
    private Text textEnd1;
    private Text textEnd2;
    private Text textEnd3;
    /**
     * Holds a single space and is never revealed. It is the point around which textEnd4 and
     * textEnd5 are placed, and tutorial9 centres the surface on it.
     */
    private Text textEndSpace;
    private Text textEnd4;
    private Text textEnd5;


    /**
     * Reads the speed factor and the tutorial strings and builds all labels up front. If the
     * string array is null or has fewer than 49 entries, nothing is built and every label field
     * keeps its default null; play detects this through textHi.
     */
    public TextSurfaceTutorial(Resources resources){
        TypedValue outValue = new TypedValue();
        // With resolveRefs true, getValue follows any resource reference to the final value.
        // getFloat then reads the raw data as a float, which only gives the intended number when
        // tutorial_speed is stored as a plain float rather than a dimension with a unit.
        resources.getValue(R.dimen.tutorial_speed, outValue, true);
        _speed = outValue.getFloat();

        // Entries 0 to 48 are read by fixed index below, so the order of items in the array
        // decides which label gets which text.
        String[] strings = resources.getStringArray(R.array.tutorial_text);

        // The highest index used is 48, so 49 entries is the minimum. A shorter or null array
        // skips the whole block instead of failing partway with some labels built and others null.
        if (strings!=null && strings.length >= 49) {
            // Root of the layout chain, centred on the surface. Every later label is positioned
            // relative to one built before it, so each must be created after its anchor, and
            // moving an anchor also moves every label placed off it.
            textHi = TextBuilder.create(strings[0]).setPaint(paint).setSize(44).setAlpha(0).setColor(Color.WHITE).setPosition(Align.SURFACE_CENTER).build();
            textMagicArt = TextBuilder.create(strings[1]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF, textHi).build();
            textIsARelaxationGame = TextBuilder.create(strings[2]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textMagicArt).build();
            textAboutControlling = TextBuilder.create(strings[3]).setPaint(paint).setSize(25).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF, textIsARelaxationGame).build();

            // Align flags are combined with a bitwise OR. BOTTOM_OF with CENTER_OF starts a new
            // row under the anchor, centred on it, while RIGHT_OF alone continues the anchor's
            // row.
            textMagic = TextBuilder.create(strings[4]).setPaint(paint).setSize(34).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textAboutControlling).build();
            textParticles = TextBuilder.create(strings[5]).setPaint(paint).setSize(34).setAlpha(0).setColor(Color.WHITE).setPosition(Align.RIGHT_OF, textMagic).build();
            textYouCreateMagic1 = TextBuilder.create(strings[6]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textParticles).build();
            textYouCreateMagic2 = TextBuilder.create(strings[7]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textYouCreateMagic1).build();
            textYouCreateMagic3 = TextBuilder.create(strings[8]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textYouCreateMagic2).build();

            textMagicCreatesArt1 = TextBuilder.create(strings[9]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF, textYouCreateMagic3).build();
            textMagicCreatesArt2 = TextBuilder.create(strings[10]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textMagicCreatesArt1).build();
            textMagicCreatesArt3 = TextBuilder.create(strings[11]).setPaint(paint).setSize(28).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textMagicCreatesArt2).build();

            // Anchored to textYouCreateMagic2, the same anchor textYouCreateMagic3 uses. The label
            // therefore lands to the right on that row rather than under the last label of the
            // opening group.
            textByTouching = TextBuilder.create(strings[12]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.WHITE).setPosition(Align.RIGHT_OF, textYouCreateMagic2).build();
            textYouCanCreate = TextBuilder.create(strings[13]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF, textByTouching).build();
            textRoadsOf = TextBuilder.create(strings[14]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textYouCanCreate).build();

            textRoadsMagic = TextBuilder.create(strings[15]).setPaint(paint).setSize(34).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF, textRoadsOf).build();
            textWorld = TextBuilder.create(strings[16]).setPaint(paint).setSize(28).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textRoadsMagic).build();
            textWorldShouldSave = TextBuilder.create(strings[17]).setPaint(paint).setSize(28).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textWorld).build();
            textMagicHarmony = TextBuilder.create(strings[18]).setPaint(paint).setSize(26).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textWorldShouldSave).build();
            textSo = TextBuilder.create(strings[19]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF, textMagicHarmony).build();

            textOldParticles = TextBuilder.create(strings[20]).setPaint(paint).setSize(26).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textSo).build();
            textWillBeDestroyed = TextBuilder.create(strings[21]).setPaint(paint).setSize(28).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF, textOldParticles).build();

            textToCreate1 = TextBuilder.create(strings[22]).setPaint(paint).setSize(25).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textWillBeDestroyed).build();
            textToCreate2 = TextBuilder.create(strings[23]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textToCreate1).build();
            textToCreate3 = TextBuilder.create(strings[24]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.WHITE).setPosition(Align.RIGHT_OF, textToCreate2).build();
            textToCreate4 = TextBuilder.create(strings[25]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.WHITE).setPosition(Align.RIGHT_OF, textToCreate3).build();

            // Anchored to textToCreate2 rather than textToCreate4, so it is centred under the
            // second label of that group, not under the end of the row.
            textMoveFinger = TextBuilder.create(strings[26]).setPaint(paint).setSize(28).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textToCreate2).build();

            textToScatter1 = TextBuilder.create(strings[27]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textMoveFinger).build();
            textToScatter2 = TextBuilder.create(strings[28]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textToScatter1).build();
            // Placed under textToScatter1 rather than textToScatter2, so textToScatter3 and
            // textToScatter4 form a second row that starts below the first label.
            textToScatter3 = TextBuilder.create(strings[29]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textToScatter1).build();
            textToScatter4 = TextBuilder.create(strings[30]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textToScatter3).build();
            textToScatter5 = TextBuilder.create(strings[31]).setPaint(paint).setSize(25).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF, textToScatter4).build();

            // Combines BOTTOM_OF with LEFT_OF, so this label sits below textToScatter4 and to its
            // left, not centred under it.
            textPinchOutFingers = TextBuilder.create(strings[32]).setPaint(paint).setSize(25).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF | Align.LEFT_OF, textToScatter4).build();

            // Yellow marks the first label of tutorials 5, 7 and 9: textToConcentrate1,
            // textControl1 and textEnd1.
            textToConcentrate1 = TextBuilder.create(strings[33]).setPaint(paint).setSize(26).setAlpha(0).setColor(Color.YELLOW).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textPinchOutFingers).build();
            textToConcentrate2 = TextBuilder.create(strings[34]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF | Align.LEFT_OF, textToConcentrate1).build();
            textToConcentrate3 = TextBuilder.create(strings[35]).setPaint(paint).setSize(25).setAlpha(0).setColor(Color.WHITE).setPosition(Align.RIGHT_OF, textToConcentrate2).build();

            // Anchored to textToConcentrate2, so it sits under the left part of the row that
            // textToConcentrate3 extends to the right.
            textPinchIn = TextBuilder.create(strings[36]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF, textToConcentrate2).build();

            textControl1 = TextBuilder.create(strings[37]).setPaint(paint).setSize(26).setAlpha(0).setColor(Color.YELLOW).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textPinchIn).build();
            textControl2 = TextBuilder.create(strings[38]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF, textControl1).build();
            textControl3 = TextBuilder.create(strings[39]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textControl2).build();
            textControl4 = TextBuilder.create(strings[40]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.LEFT_OF, textControl3).build();
            textControl5 = TextBuilder.create(strings[41]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.RIGHT_OF, textControl4).build();
            textControl6 = TextBuilder.create(strings[42]).setPaint(paint).setSize(26).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF, textControl5).build();

            textControlFinger = TextBuilder.create(strings[43]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textControl6).build();

            textEnd1 = TextBuilder.create(strings[44]).setPaint(paint).setSize(26).setAlpha(0).setColor(Color.YELLOW).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textControlFinger).build();
            textEnd2 = TextBuilder.create(strings[45]).setPaint(paint).setSize(26).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textEnd1).build();
            textEnd3 = TextBuilder.create(strings[46]).setPaint(paint).setSize(24).setAlpha(0).setColor(Color.RED).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textEnd2).build();

            // A single-space label used only as a layout pivot. textEnd4 attaches to its left and
            // textEnd5 to its right, so when tutorial9 centres the surface on it, the two halves
            // meet in the middle.
            textEndSpace = TextBuilder.create(" ").setPaint(paint).setSize(28).setAlpha(0).setColor(Color.WHITE).setPosition(Align.BOTTOM_OF | Align.CENTER_OF, textEnd3).build();
            // A space is prepended to string 47 before building, which widens this label by one
            // space on its outer left side.
            textEnd4 = TextBuilder.create(" " + strings[47]).setPaint(paint).setSize(26).setAlpha(0).setColor(Color.WHITE).setPosition(Align.LEFT_OF, textEndSpace).build();
            textEnd5 = TextBuilder.create(strings[48]).setPaint(paint).setSize(26).setAlpha(0).setColor(Color.WHITE).setPosition(Align.RIGHT_OF, textEndSpace).build();
        }
    }

    /**
     * Once there is need to play the tutorial, call this method that will show the selected tutorial.
     *
     * @param surface TextSurface
     * @param resources Resources, from where to get the text for the tutorials
     * @param tutorialNumber Which tutorial to play (1, 3, 5, 7 or 9)
     * @param onEndListener Listener
     */
    public void play(TextSurface surface, Resources resources, int tutorialNumber, IEndListener onEndListener) {

        // textHi is the first label assigned inside the constructor's guarded block. A null here
        // therefore means the string array was null or too short and no label exists. Skipping the
        // switch avoids handing null Text objects to the animations, and in that case the end
        // listener is never passed to the surface.
        if (textHi != null) {
            // Only the numbers 1, 3, 5, 7 and 9 have cases, and there is no default. Any other
            // value, such as 2, starts no animation and does not pass onEndListener anywhere.
            switch (tutorialNumber) {
                case 1:
                    tutorial1(surface, resources, paint, onEndListener);
                    break;
                case 3:
                    tutorial3(surface, resources, paint, onEndListener);
                    break;
                case 5:
                    tutorial5(surface, resources, paint, onEndListener);
                    break;
                case 7:
                    tutorial7(surface, resources, paint, onEndListener);
                    break;
                case 9:
                    tutorial9(surface, resources, paint, onEndListener);
                    break;
            }
        }

    }

    /**
     * Plays the introduction. It reveals the opening group one label at a time while panning the
     * surface from label to label, then fades that group. Next it runs the second and third
     * groups, ending with textMoveFinger shown and the three labels above it fading.
     */
    private void tutorial1(TextSurface surface, Resources resources, Paint paint, IEndListener onEndListener){

        // Base timings are scaled by the speed factor and truncated to whole milliseconds. At
        // speed 1 they are 750 and 1100; at speed 0.8 they are 600 and 880. At 0.333 the first
        // becomes 249, because the cast drops the fraction of 249.75.
        int duration = (int)( 750.0f * _speed);
        // The final step fades textSo, textOldParticles and textWillBeDestroyed over 0.9, 0.8 and
        // 1.0 times durationLong. At speed 1 that is about 990, 880 and 1100 ms, so they disappear
        // one after another.
        int durationLong = (int) (1100.0f * _speed);

        // The opening step cuts textHi in, then runs a hide and a delayed re-show in parallel. At
        // speed 1 the hide spans 0 to 600 ms and the re-show 300 to 900 ms, so the two side cuts
        // overlap for 300 ms. Later steps pair a TransSurface, which moves the view to the next
        // label, with that label's reveal, so the view follows the text down the layout chain. The
        // large Parallel fades the first twelve labels over staggered lengths of 1000 to 1300
        // times speed while textByTouching is revealed in the same step.
        surface.play(
                new Sequential(ShapeReveal.create(textHi,durationLong, SideCut.show(1), false),
                        new Parallel(ShapeReveal.create(textHi, (int)(600 * _speed), SideCut.hide(1), false),
                                new Sequential(Delay.duration((int)(300 * _speed)), ShapeReveal.create(textHi, (int)(600 * _speed), SideCut.show(1), false))
                        ),
                        new Parallel( new TransSurface(duration, textMagicArt, 32), ShapeReveal.create(textMagicArt, (int)(1300 * _speed), SideCut.show(1), false)),
                        Delay.duration(duration),
                        new Parallel( new TransSurface(durationLong, textIsARelaxationGame, 32), Slide.showFrom(1, textIsARelaxationGame,durationLong), ChangeColor.to(textIsARelaxationGame, durationLong ,Color.WHITE)),
                        Delay.duration(duration),
                        new Parallel( TransSurface.toCenter(textAboutControlling, duration), Rotate3D.showFromSide(textAboutControlling, durationLong, 1)),
                        new Parallel( TransSurface.toCenter(textMagic, duration), Slide.showFrom(4, textMagic, duration)),
                        new Parallel( TransSurface.toCenter(textParticles, durationLong), Slide.showFrom(1, textParticles, duration)),
                        Delay.duration(duration),
                        new Parallel( TransSurface.toCenter(textYouCreateMagic1, durationLong), ShapeReveal.create(textYouCreateMagic1, duration, Circle.show(2, Direction.OUT), false)),
                        new Parallel(TransSurface.toCenter(textYouCreateMagic2, durationLong), Slide.showFrom(1, textYouCreateMagic2, duration)),
                        new Parallel( ShapeReveal.create(textYouCreateMagic3, duration, Circle.show(4, Direction.OUT), false), ChangeColor.to(textYouCreateMagic3, durationLong ,Color.WHITE)),
                        Delay.duration(duration),
                        new Parallel( TransSurface.toCenter(textMagicCreatesArt1, durationLong), ShapeReveal.create(textMagicCreatesArt1, duration, Circle.show(64, Direction.OUT), false)),
                        new Parallel(TransSurface.toCenter(textMagicCreatesArt2, durationLong) , Slide.showFrom(1, textMagicCreatesArt2, duration)),
                        new Parallel( Rotate3D.showFromSide(textMagicCreatesArt3, durationLong, 1), ChangeColor.to(textMagicCreatesArt3, durationLong ,Color.WHITE)),

                        Delay.duration(durationLong),

                        new Parallel(
                                Alpha.hide(textHi, 1000f * _speed),
                                Alpha.hide(textMagicArt, 1000f * _speed),
                                Alpha.hide(textIsARelaxationGame, 1000f * _speed),
                                Alpha.hide(textAboutControlling, 1000f * _speed),
                                Alpha.hide(textMagic, 1000f * _speed),
                                Alpha.hide(textParticles, 1000f * _speed),

                                Alpha.hide(textYouCreateMagic1, 1100f * _speed),
                                Alpha.hide(textYouCreateMagic2, 1300f * _speed),
                                Alpha.hide(textYouCreateMagic3, 1200f * _speed),

                                Alpha.hide(textMagicCreatesArt1, 1300f * _speed),
                                Alpha.hide(textMagicCreatesArt2, 1200f * _speed),
                                Alpha.hide(textMagicCreatesArt3, 1300f * _speed),

                                new TransSurface(duration, textByTouching, 32), ShapeReveal.create(textByTouching, durationLong, SideCut.show(1), false)
                        ),

                        new Parallel(new TransSurface(duration, textYouCanCreate, 32), ShapeReveal.create(textYouCanCreate, duration, Circle.show(4, Direction.OUT), false)),
                        new Parallel(new TransSurface(durationLong, textRoadsOf, 32), Slide.showFrom(1, textRoadsOf,durationLong)),
                        new Parallel( TransSurface.toCenter(textRoadsMagic, durationLong), Slide.showFrom(2, textRoadsMagic, duration)),

                        Delay.duration(duration),

                        new Parallel( TransSurface.toCenter(textWorld, durationLong), ShapeReveal.create(textWorld, duration, Circle.show(2, Direction.OUT), false)),
                        new Parallel(TransSurface.toCenter(textWorldShouldSave, durationLong), Slide.showFrom(1, textWorldShouldSave, duration)),
                        new Parallel( ShapeReveal.create(textMagicHarmony, duration, Circle.show(4, Direction.OUT), false)),
                        Delay.duration(duration),

                        new Parallel( TransSurface.toCenter(textSo, durationLong), ShapeReveal.create(textSo, duration, Circle.show(64, Direction.OUT), false), Alpha.hide(textYouCanCreate, durationLong) ),
                        new Parallel(TransSurface.toCenter(textOldParticles, durationLong) , Slide.showFrom(1, textOldParticles, duration), Alpha.hide(textRoadsOf, durationLong)),
                        new Parallel( TransSurface.toCenter(textWillBeDestroyed, durationLong), ShapeReveal.create(textWillBeDestroyed, duration, Circle.show(4, Direction.OUT), false),  Alpha.hide(textRoadsMagic, durationLong)),

                        Delay.duration(durationLong),

                        new Parallel( TransSurface.toCenter(textToCreate1, durationLong), ShapeReveal.create(textToCreate1, duration, Circle.show(2, Direction.OUT), false), Alpha.hide(textWorld, durationLong) ),
                        new Parallel(TransSurface.toCenter(textToCreate2, durationLong), ShapeReveal.create(textToCreate2, duration, Circle.show(64, Direction.OUT), false), Alpha.hide(textWorldShouldSave, durationLong)),
                        new Parallel( TransSurface.toCenter(textToCreate4, durationLong),  Rotate3D.showFromSide(textToCreate3, durationLong, 4 ),
                                new Sequential(
                                        Delay.duration((int)(300 * _speed)), new Parallel( ShapeReveal.create(textToCreate4, duration, SideCut.show(1), false))

                                )

                        ),
                        Delay.duration(durationLong),

                        new Parallel( TransSurface.toCenter(textMoveFinger, durationLong), ShapeReveal.create(textMoveFinger, duration, Circle.show(64, Direction.OUT), false),
                                Alpha.hide(textSo, (int)(durationLong * 0.9f)), Alpha.hide(textOldParticles, (int)(durationLong * 0.8f)), Alpha.hide(textWillBeDestroyed, durationLong)
                        )

        ), onEndListener);

    }

    /**
     * Reveals textToScatter1 to textToScatter5 while fading the five labels that tutorial1 left
     * visible. It then shows textPinchOutFingers, which stays visible until tutorial5 removes it.
     */
    private void tutorial3(TextSurface surface, Resources resources, Paint paint, IEndListener onEndListener){

        // Computed per call from _speed, using the same 750 and 1100 bases as every tutorial here.
        int duration = (int)( 750.0f * _speed);
        int durationLong = (int) (1100.0f * _speed);

        // Each of the five reveal steps also fades one label from tutorial1, pairing
        // textToScatter1 with textToCreate1 through to textToScatter5 with textMoveFinger, so old
        // lines are swapped for new ones one at a time. textToScatter2 and textToScatter4 are
        // built red and turn white over durationLong as they appear.
        surface.play(
                new Sequential(
                        new Parallel( TransSurface.toCenter(textToScatter1, durationLong), Rotate3D.showFromSide(textToScatter1, durationLong, 1), Alpha.hide(textToCreate1, durationLong)),
                        new Parallel(TransSurface.toCenter(textToScatter2, durationLong), ShapeReveal.create(textToScatter2, duration, Circle.show(1, Direction.OUT), false), ChangeColor.to(textToScatter2, durationLong ,Color.WHITE), Alpha.hide(textToCreate2, durationLong) ),
                        Delay.duration(duration),
                        new Parallel( TransSurface.toCenter(textToScatter3, durationLong), ShapeReveal.create(textToScatter3, durationLong, SideCut.show(1), false), Alpha.hide(textToCreate3, durationLong)),
                        new Parallel(TransSurface.toCenter(textToScatter4, durationLong) , Slide.showFrom(1, textToScatter4, duration), ChangeColor.to(textToScatter4, durationLong ,Color.WHITE), Alpha.hide(textToCreate4, durationLong) ),
                        new Parallel( TransSurface.toCenter(textToScatter5, durationLong), Slide.showFrom(4, textToScatter5, duration), Alpha.hide(textMoveFinger, durationLong)),
                        Delay.duration(durationLong),
                        new Parallel(TransSurface.toCenter(textPinchOutFingers, durationLong), ShapeReveal.create(textPinchOutFingers, duration, Circle.show(64, Direction.OUT), false) )

                ), onEndListener);

    }

    /**
     * Reveals the three textToConcentrate labels and then textPinchIn, fading the six labels
     * tutorial3 left visible along the way.
     */
    private void tutorial5(TextSurface surface, Resources resources, Paint paint, IEndListener onEndListener){

        int duration = (int)( 750.0f * _speed);
        int durationLong = (int) (1100.0f * _speed);

        // textPinchOutFingers is faded as a separate step between the first and second reveals, so
        // the sequence waits for that fade before going on. textToScatter4 fades over 0.7 of
        // durationLong, about 770 ms at speed 1, so it finishes before textToScatter3 beside it.
        // textToConcentrate3 is built white and turns red while sliding in, and textToConcentrate1
        // fades in the last step together with the textPinchIn reveal.
        surface.play(
                new Sequential(
                        new Parallel( TransSurface.toCenter(textToConcentrate1, durationLong), Rotate3D.showFromSide(textToConcentrate1, durationLong, 1), Alpha.hide(textToScatter1, durationLong), Alpha.hide(textToScatter2, durationLong) ),
                        Alpha.hide(textPinchOutFingers, duration),
                        new Parallel(TransSurface.toCenter(textToConcentrate2, durationLong) , Slide.showFrom(4, textToConcentrate2, duration), Alpha.hide(textToScatter3, durationLong), Alpha.hide(textToScatter4, durationLong *0.7f) ),
                        new Parallel( TransSurface.toCenter(textToConcentrate3, durationLong), Slide.showFrom(16, textToConcentrate3, duration), ChangeColor.to(textToConcentrate3, durationLong ,Color.RED), Alpha.hide(textToScatter5, durationLong)),
                        Delay.duration(durationLong),
                        new Parallel( TransSurface.toCenter(textPinchIn, durationLong), ShapeReveal.create(textPinchIn, duration, Circle.show(64, Direction.OUT), false), Alpha.hide(textToConcentrate1, durationLong))

                ), onEndListener);

    }

    /**
     * Reveals textControl1 to textControl6 and then textControlFinger. Along the way it fades the
     * labels tutorial5 left visible and, partway through, textControl1 itself.
     */
    private void tutorial7(TextSurface surface, Resources resources, Paint paint, IEndListener onEndListener){

        int duration = (int)( 750.0f * _speed);
        int durationLong = (int) (1100.0f * _speed);

        // The fades are spread across the steps: textToConcentrate2 goes with textControl2,
        // textToConcentrate3 with textControl3, textControl1 with textControl5 and textPinchIn
        // with textControl6. textControl3 and textControl6 start red and turn white as they
        // appear. The closing textControlFinger stays on screen for tutorial9 to fade.
        surface.play(
                new Sequential(
                        new Parallel(TransSurface.toCenter(textControl1, durationLong), Rotate3D.showFromSide(textControl1, durationLong, 1)),
                        Delay.duration(duration),
                        new Parallel(TransSurface.toCenter(textControl2, durationLong), Slide.showFrom(4, textControl2, duration), Alpha.hide(textToConcentrate2, durationLong)),
                        new Parallel(TransSurface.toCenter(textControl3, durationLong), ShapeReveal.create(textControl3, durationLong, Circle.show(4, Direction.OUT), false), ChangeColor.to(textControl3, durationLong ,Color.WHITE), Alpha.hide(textToConcentrate3, durationLong)),
                        new Parallel(TransSurface.toCenter(textControl4, durationLong), ShapeReveal.create(textControl4, durationLong, SideCut.show(1), false)),
                        new Parallel(TransSurface.toCenter(textControl5, durationLong), Rotate3D.showFromSide(textControl5, durationLong, 4), Alpha.hide(textControl1, durationLong)),
                        new Parallel(TransSurface.toCenter(textControl6, durationLong), Slide.showFrom(2, textControl6, durationLong), ChangeColor.to(textControl6, durationLong ,Color.WHITE), Alpha.hide(textPinchIn, durationLong)),
                        Delay.duration(durationLong),
                        new Parallel(TransSurface.toCenter(textControlFinger, durationLong), ShapeReveal.create(textControlFinger, duration, Circle.show(64, Direction.OUT), false))

                ), onEndListener);

    }

    /**
     * Plays the closing screen. It reveals textEnd1 to textEnd3 and centres the surface on the
     * spacer so that textEnd4 and textEnd5 frame the middle, then fades textEnd1 to textEnd5.
     */
    private void tutorial9(TextSurface surface, Resources resources, Paint paint, IEndListener onEndListener){
        // The fades of the tutorial7 labels here use duration rather than durationLong. At speed 1
        // that is 750 ms, and the 0.7 and 0.9 variants come to about 525 and 675 ms, so the labels
        // in each row clear at different moments.
        int duration = (int)( 750.0f * _speed);
        int durationLong = (int) (1100.0f * _speed);


        // textEnd4 is revealed with an inward circle and textEnd5 with an outward one, while the
        // surface moves to centre the spacer between them. The final Parallel fades textEnd1 to
        // textEnd5 over lengths from 1100 to 3600 times speed, so at speed 1 textEnd5 is the last
        // to go, after 3.6 seconds. onEndListener is passed to surface.play together with the
        // whole sequence.
        surface.play(
            new Sequential(
                    new Parallel(TransSurface.toCenter(textEnd1, durationLong), Rotate3D.showFromSide(textEnd1, durationLong, 1)),
                    Delay.duration(duration),
                    new Parallel(TransSurface.toCenter(textEnd2, durationLong), Slide.showFrom(4, textEnd2, duration), Alpha.hide(textControlFinger, duration), Alpha.hide(textControl6, duration * 0.7f), Alpha.hide(textControl5, duration * 0.9f)),
                    new Parallel(TransSurface.toCenter(textEnd3, durationLong), ShapeReveal.create(textEnd3, durationLong, SideCut.show(1), false), Alpha.hide(textControl2, duration), Alpha.hide(textControl3, duration * 0.7f), Alpha.hide(textControl4, duration * 0.9f)),
                    new Parallel(TransSurface.toCenter(textEndSpace, durationLong), ShapeReveal.create(textEnd4, durationLong, Circle.show(2, Direction.IN), false)),
                    new Parallel(ShapeReveal.create(textEnd5, durationLong, Circle.show(1, Direction.OUT), false)),

                    new Parallel(
                            Alpha.hide(textEnd1, 1100f * _speed), Alpha.hide(textEnd2, 1400f * _speed), Alpha.hide(textEnd3, 1200f * _speed),
                            Alpha.hide(textEnd4, 3200f * _speed), Alpha.hide(textEnd5, 3600f * _speed)
                    )

            ), onEndListener);

    }


}
