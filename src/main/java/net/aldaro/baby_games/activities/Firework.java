package net.aldaro.baby_games.activities;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.ChannelEvent;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.ProgramChange;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.billthefarmer.mididriver.MidiDriver;

/**
 * Each touch spawns particle bursts and plays the next group of notes from a MIDI file, looping at
 * the end.
 */
public class Firework extends BaseActivity {
	private static final int MAX_POINTERS = 10;
	private MidiDriver midiDriver;
	private ArrayList<ChannelEvent> events;
	
    private static class Particle {
    	/**
    	 * Seeded from the animation clock, so each run gets different particles.
    	 */
    	private static Random random = new Random(AnimationUtils.currentAnimationTimeMillis());
    	public Path path;
    	public int color;
    	public int angle;
    	public float speed;
    	public float scale;
    	public long startTime;
    	public long duration;
    	public float x;
    	public float y;
    	
    	public static Particle create(long startTime, float x, float y, float size) {
    		Particle p = new Particle();
    		p.startTime = startTime;
    		p.x = x;
    		p.y = y;
    		p.color = Color.HSVToColor(new float[]{random.nextInt(360), 1, 1});
    		p.angle = random.nextInt(360);
    		// speed and scale both fall in [0.5, 1.0).
    		p.speed = random.nextFloat() / 2 + .5f;
    		p.scale = .5f + random.nextFloat() / 2;
    		// Lifetime ranges from 100 to 2099 ms.
    		p.duration = 100 + random.nextInt(2000);

    		Path path = new Path();
    		int shape = random.nextInt(3);
    		switch (shape) {
			case 0:
				// circle
				path.addCircle(0, 0, size, Path.Direction.CW);
				break;
			case 1:
				// square
				path.addRect(-size, -size, size, size, Path.Direction.CW);
				break;
			case 2:
				// star
	    		path.moveTo(0, 333);
	    		path.lineTo(110, 112);
	    		path.lineTo(353, 74);
	    		path.lineTo(176, -96);
	    		path.lineTo(216, -336);
	    		path.lineTo(0, -223);
	    		path.lineTo(-216, -336);
	    		path.lineTo(-176, -96);
	    		path.lineTo(-353, 74);
	    		path.lineTo(-110, 112);
	    		path.close();
	    		Matrix m = new Matrix();
	    		float sf = size / 333;
	    		m.postScale(sf, sf);
	    		path.transform(m);
				break;
			default:
				break;
			}
    		p.path = path;
    		
    		return p;
    	}
    }
    
    private class FireworkView extends View {
    	private PointF[] touchPoints;
    	private Paint paint;
    	private ArrayList<Particle> particles = new ArrayList<Particle>();
    	private ArrayList<NoteOn> noteOffs = new ArrayList<NoteOn>();
    	int eventIndex = 0;
    	
    	public FireworkView(Context context) {
			super(context);
    		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		paint.setStyle(Paint.Style.FILL);
    		touchPoints = new PointF[MAX_POINTERS];
		}

    	private void spawnBurst(float x, float y) {
			long t = AnimationUtils.currentAnimationTimeMillis();
			// Integer division before the float conversion: a width of 1080 gives 36, and 1000
			// gives 33.
			float max_size = getWidth() / 30;
    		for(int i=0; i<5; i++) {
    			particles.add(Particle.create(t, x, y, max_size));
    		}
    		invalidate();
    	}
    	
    	private void releasePointer(int pointerIndex) {
    		if(touchPoints[pointerIndex] != null) {
				// reset the touch point
				touchPoints[pointerIndex] = null;
			}
    	}
    	
    	@Override
    	protected void onDraw(Canvas canvas) {
    		long t = AnimationUtils.currentAnimationTimeMillis();

    		final int n = particles.size();
    		// Keeps redrawing while particles remain. Invalidation stops once the list is empty.
    		if(n>0) {
    			invalidate();
    		}

            int parallaxOrigin = getWidth() / 2;
            canvas.drawARGB(255, 0, 0, 0);

    		// Iterates backwards so that remove(i) does not shift particles that have not been
    		// visited yet.
    		for(int i=n-1; i>=0; i--) {
    			Particle p = particles.get(i);
    			long elapsed_time = t - p.startTime;
    			// An expired particle is drawn once more at its end state, alpha 0, before it
    			// leaves the list.
    			if(elapsed_time >= p.duration) {
    				elapsed_time = p.duration;
    				particles.remove(i);
    			}
    			paint.setColor(p.color);
    			// Alpha fades linearly from 255 to 0. 255L keeps the product in long. Example:
    			// duration 1000 and elapsed 250 give 255 - 63 = 192.
    			paint.setAlpha((int) (255 - 255L * elapsed_time / p.duration));
    			canvas.save(Canvas.MATRIX_SAVE_FLAG);
    			canvas.translate(p.x, p.y);
    			canvas.rotate(p.angle);
    			// parallax
    			canvas.translate(p.speed * parallaxOrigin * elapsed_time / 1000, 0);
    			canvas.scale(p.scale, p.scale);
    			canvas.drawPath(p.path, paint);
    			canvas.restore();
    		}
    	}

    	@Override
    	public boolean onTouchEvent(MotionEvent ev) {
    		int index = ev.getActionIndex();
    		float pX = ev.getX(index);
    		float pY = ev.getY(index);
    		// Slots are kept by pointer id, which stays with its finger while indices shift.
    		index = ev.getPointerId(index);
    		// Pointer ids past 9 are clamped to the last slot so touchPoints is not overrun.
    		if(index >= MAX_POINTERS) {
    			index = MAX_POINTERS - 1;
    		}
    		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				noteOffs.clear();

				// find the next notes attached to this point
				ChannelEvent event = events.get(eventIndex);
				long eventTime;
				boolean noteOnPlayed;
				// Plays events from eventIndex until at least one note-on has played, then
				// continues while the next event's tick is within 10 of the previous one. Example:
				// ticks 0, 0, 5, 480 play the first three notes on one touch.
				do {
					eventTime = event.getTick();
					if(event instanceof NoteOn) {
						NoteOn noteOnEvent = (NoteOn) event;

						midiDriver.noteOn(noteOnEvent.getNoteValue(), noteOnEvent.getChannel(), noteOnEvent.getVelocity());

						// try to find matching note off event
						NoteOff matchOnEvent = null;
						// Takes the first later note-off with the same three values. Its note-off
						// is sent after the difference in ticks, used as a delay in milliseconds.
						for(int i=eventIndex+1; i<events.size(); i++) {
							ChannelEvent e = events.get(i);
							if(e instanceof NoteOff) {
								NoteOff event1 = (NoteOff) e;
								if(event1.getNoteValue() == noteOnEvent.getNoteValue() && event1.getChannel() == noteOnEvent.getChannel() && event1.getVelocity() == noteOnEvent.getVelocity()) {
									// found a match for the note on
									matchOnEvent = event1;
									break;
								}
							}
						}
						if(matchOnEvent != null) {
							long dt = (matchOnEvent.getTick() - noteOnEvent.getTick());
							final NoteOff m = matchOnEvent;
							postDelayed(new Runnable() {
								@Override
								public void run() {
									midiDriver.noteOff(m.getNoteValue(), m.getChannel(), m.getVelocity());
								}
							}, dt);
						}
						noteOnPlayed = true;
					} else {
						noteOnPlayed = false;
					}

					// keep looking for sequential notes
					eventIndex++;
					// Wrapping to 0 makes the piece loop, and it also ends the current group.
					if(eventIndex >= events.size()) {
						eventIndex = 0;
						break;
					}

					// go on until a note has been played, then while the next event is close
					// enough in time to be considered sequential
					event = events.get(eventIndex);
				} while (!noteOnPlayed || event.getTick() - eventTime <= 10);
				// fall through
			case MotionEvent.ACTION_POINTER_DOWN:
				touchPoints[index] = new PointF(pX, pY);
				spawnBurst(pX, pY);
				return true;
			case MotionEvent.ACTION_MOVE:
				int pointerCount = ev.getPointerCount();
				for(int i=0; i<pointerCount; i++) {
					// Only pointers with a point recorded on down emit bursts while moving.
					PointF point = touchPoints[Math.min(ev.getPointerId(i), MAX_POINTERS - 1)];
					if(point != null) {
						pX = ev.getX(i);
						pY = ev.getY(i);
						point.set(pX, pY);
						spawnBurst(pX, pY);
					}
				}
				return true;
			case MotionEvent.ACTION_POINTER_UP:
				releasePointer(index);
				return true;
			case MotionEvent.ACTION_UP:
				// The last finger is up, so every slot is cleared.
				for(int i=0; i<MAX_POINTERS; i++) {
					releasePointer(i);
				}
				return true;
			}
    		return super.onTouchEvent(ev);
    	}
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FireworkView(this));

        midiDriver = new MidiDriver();
        midiDriver.setOnMidiStartListener(new MidiDriver.OnMidiStartListener() {
            @Override
            public void onMidiStart() {
                AssetManager assets = getAssets();
                try (InputStream is = assets.open("music/Bach__Minuet_in_G_major.mid")) {
                    MidiFile midi = new MidiFile(is);
                    events = new ArrayList<ChannelEvent>();
                    ArrayList<MidiTrack> tracks = midi.getTracks();
                    for(int i=0; i<tracks.size(); i++) {
                        MidiTrack track = tracks.get(i);
                        for(MidiEvent event : track.getEvents()) {
                            ChannelEvent me;
                            // Only note-off and note-on events are kept for touch playback. Program
                            // changes go to the driver immediately.
                            if(event instanceof NoteOff) {
                                // note off
                                me = (NoteOff) event;
                                events.add(me);
                            } else if(event instanceof NoteOn) {
                                // note on
                                me = (NoteOn) event;
                                events.add(me);
                            } else if(event instanceof ProgramChange) {
                                // short message, sent to the driver right away
                                ProgramChange sm = (ProgramChange) event;
                                midiDriver.programChange(sm.getChannel(), sm.getProgramNumber());
                            }
                        }
                        // Re-sorting the merged list after each track interleaves the tracks by
                        // tick. Collections.sort is stable, so events with equal ticks keep track
                        // order.
                        Collections.sort(events, new Comparator() {
                            private int compare(ChannelEvent lhs, ChannelEvent rhs) {
                                if(lhs.getTick() < rhs.getTick()) {
                                    return -1;
                                }
                                if(lhs.getTick() > rhs.getTick()) {
                                    return 1;
                                }
                                return 0;
                            }

                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compare((ChannelEvent) lhs, (ChannelEvent) rhs);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	midiDriver.stop();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	midiDriver.start();
    }
}
