/*
 * Builds a timed game from a shared definition with a target value of 0. The time limit is 150
 * seconds minus the seconds already elapsed; for example, 40 elapsed gives 110. Tile weights are
 * parsed from "code,weight" pairs joined by ";", and the tile generator is started with the
 * definition's start time. The pass check always succeeds and the game-over check never fires,
 * which leaves the time limit as the only bound these overrides impose.
 */
package com.fenlezo.wordpursuit.model;

import com.fenlezo.wordpursuit.message.SyncGameDef;

import java.io.Serializable;
import java.util.HashMap;

public class SyncGame extends Game implements Serializable {

    public SyncGame(SyncGameDef gameDef, int elapsedSecond) {
        super(gameDef.rowCount, gameDef.columnCount, TargetType.valueOf(gameDef.targetType), 0, LimitType.SECOND,
                150-elapsedSecond, null);
        
        String[] probabilitiesString = gameDef.tileProbabilitiesString.split(";");
        HashMap<Tile.Type, Float> probabilities = new HashMap<Tile.Type, Float>();
        for (String probabilityString: probabilitiesString) {
            String[] probabilityTokens = probabilityString.split(",");
            Tile.Type type = Tile.getTypeFromCode(probabilityTokens[0]);
            float prob = Float.parseFloat(probabilityTokens[1]);
            probabilities.put(type, prob);
        }
        
        this.regularInit = false;
        initiateTileGenerator(gameDef.startTime, probabilities);
    }
    
    @Override
    protected boolean isGamePassed(String word) {
        return true;
    }
    
    @Override
    protected boolean isGameOver() {
        return false;
    }
}
