/*
 * Drives a blinking pickup that advances its sprite frame every second and cycles an outline
 * colour through 16 steps. When the hero touches it while gameState is 0, kind 21 compares the
 * current sprite frame with GameScreen.sequence: a new frame is recorded, and a repeat either
 * raises extraCounter and resets the hero's weapon or, at the cap of 2, adds 2000 points. It then
 * deactivates and spawns an effect centred on itself, and it also deactivates once its right edge
 * passes x 0.
 */
import javax.microedition.lcdui.Graphics;

public class Highlight
extends GameConfig
{
    public int frame;
    public long lastBlinkTime;

    public Highlight(byte kind, int x, int y) {
        super(kind, 1, 2, x, y);
        this.frame = 0;
        this.lastBlinkTime = Entity.game.nowMs;
    }

    public void update() {
        block19 : {
            // Cycles 0 to 15; paint uses it to change the outline colour on each update.
            this.frame = (this.frame + 1) % 16;
            if (Entity.game.nowMs - this.lastBlinkTime >= 1000L) {
                this.sprite.nextFrame();
                this.lastBlinkTime = Entity.game.nowMs;
            }
            if (Entity.game.gameState == 0 && this.sprite.collidesWith(Entity.game.hero.sprite)) {
                switch (this.kind) {
                    case 21: {
                        MainCanvas.setEffect(5, 1);
                        short spriteFrame = this.sprite.animFrame;
                        // Picking up a different frame than last time records it, and frame 0 also
                        // raises extraCounter up to 2.
                        if (spriteFrame != GameScreen.sequence) {
                            GameScreen.sequence = spriteFrame;
                            if (spriteFrame == 0 && GameScreen.extraCounter < 2) {
                                ++GameScreen.extraCounter;
                            }
                            break;
                        }
                        if (GameScreen.extraCounter < 2) {
                            ++GameScreen.extraCounter;
                            Entity.game.hero.setWeapon(Hero.weaponId);
                            Entity.game.hero.lastActionTime = Entity.game.nowMs;
                            break;
                        }
                        Entity.game.addScore(2000);
                        break;
                    }
                }
                this.deactivate();
                GameConfig effect = new GameConfig((byte)12, 0, 0, 0, 0);
                effect.setPosition(this.posX + (this.width() - effect.width()) / 2, this.posY + (this.height() - effect.height()) / 2);
                effect.launch(100, 1, true);
            }
            // The labelled block exists so this break skips the off-screen deactivation.
            if (this.posX + this.width() >= 0) break block19;
            this.deactivate();
        }
    }

    public void paint(Graphics graphics, int dx, int dy) {
        super.paint(graphics, dx, dy);
        graphics.setColor(-1 - -14671840 * this.frame);
        graphics.drawRect(this.posX + dx, this.posY + dy, this.width() - 1, this.height() - 1);
    }
}
