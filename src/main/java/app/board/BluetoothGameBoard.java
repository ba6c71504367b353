/*
 * Plays one side of a board game against an opponent over a Bluetooth socket and stores each
 * game's outcome in the local bluetooth_score table. Moves travel through exchangeResponse.
 * sendMove encodes the local move, or nothing, as JSON and writes it, then blocks until the
 * opponent's reply arrives and decodes it into a Move. The socket is shared state: a leave message
 * or any failed exchange closes it and sets it to null, and from then on exchanges report a leave
 * without touching the stream. The end paths (opponent left, connection lost, local quit) all pass
 * through quitGame. They record a score only while gameResult is still NONE or IN_PROCESS, so a
 * game they have already ended is not recorded again.
 */
package app.board;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.util.Pair;
import android.view.ViewGroup;

import com.dalnovia.selrivio.dto.BluetoothGameScore;
import com.dalnovia.selrivio.model.GameRequestResponse;
import com.dalnovia.selrivio.model.GameResult;
import com.dalnovia.selrivio.model.Move;
import com.dalnovia.selrivio.model.MoveData;
import com.dalnovia.selrivio.model.OnlineModeGameState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import selrivio.search.PositionTables;
import com.google.gson.Gson;

import database.DatabaseProvider;
import state.AppState;
import app.res.StringIds;
import app.util.CrashReporter;

public class BluetoothGameBoard extends GameBoard {
    /**
     * Name shown for the opponent and stored with the score row.
     */
    private final String opponentName;
    /**
     * Bluetooth address of the remote device, read once in the constructor; stays null when no
     * socket is given.
     */
    private String opponentMacAddress;
    /**
     * Open connection to the opponent; it is set to null once closed, and exchangeResponse treats
     * null as a leave.
     */
    private BluetoothSocket socket;


    /**
     * The board is always built as an online game (the second super argument is true); variant and
     * turn go on to the engine.
     */
    public BluetoothGameBoard(BluetoothSocket socket, int variant, int turn, Activity activity, ViewGroup root, String name) {
        super(variant, true, turn, activity, root);
        this.socket = socket;
        this.opponentName = name;
        if (socket != null) {
            opponentMacAddress = socket.getRemoteDevice().getAddress();
        }
    }

    @Override
    public void recordScore() {
        // Maps gameResult onto a result code and a display text, then inserts them as one row;
        // e.g. PLAYER_ONE_WIN with scores 7 and 4 gives code 1 and the won text followed by "
        // 7:4".
        BluetoothGameScore bluetoothGameScore = new BluetoothGameScore();
        bluetoothGameScore.setOpponentName(opponentName);
        bluetoothGameScore.setOpponentMacAddress(opponentMacAddress);
        // result codes: 1 win, 2 loss, 3 connection lost
        if (gameResult == GameResult.CONNECTION_LOST) {
            bluetoothGameScore.setResult(3);
            bluetoothGameScore.setResultString(activity.getResources().getString(StringIds.connection_lost));
        } else if (gameResult == GameResult.PLAYER_TWO_BLOCKED) {
            bluetoothGameScore.setResult(1);
            bluetoothGameScore.setResultString(activity.getResources().getString(StringIds.opponent_blocked));
        } else if (gameResult == GameResult.PLAYER_ONE_BLOCKED) {
            bluetoothGameScore.setResult(2);
            bluetoothGameScore.setResultString(activity.getResources().getString(StringIds.you_are_blocked));
        } else if (gameResult == GameResult.PLAYER_ONE_WIN || gameResult == GameResult.PLAYER_TWO_LEFT) {
            bluetoothGameScore.setResult(1);
            if (gameResult == GameResult.PLAYER_TWO_LEFT) {
                bluetoothGameScore.setResultString(activity.getResources().getString(StringIds.opponent_left));
            } else {
                bluetoothGameScore.setResultString(activity.getResources().getString(StringIds.you_won) + " " + getPlayerOneScore()
                        + ":" + getPlayerTwoScore());
            }
        } else {
            // This last branch takes PLAYER_ONE_LEFT, PLAYER_TWO_WIN and every result not matched
            // above, and all of them are stored as a loss.
            bluetoothGameScore.setResult(2);
            if (gameResult == GameResult.PLAYER_ONE_LEFT) {
                bluetoothGameScore.setResultString("You left game");
            } else {
                bluetoothGameScore.setResultString(activity.getResources().getString(StringIds.you_lost) + " " + getPlayerOneScore()
                        + ":" + getPlayerTwoScore());
            }
        }
        // Keys are the bluetooth_score column names; the values are read back from the score
        // object just filled.
        ContentValues values = new ContentValues();
        values.put("opponent_mac_address", bluetoothGameScore.getOpponentMacAddress());
        values.put("opponent_name", bluetoothGameScore.getOpponentName());
        values.put("game_result", bluetoothGameScore.getResult());
        values.put("game_result_string", bluetoothGameScore.getResultString());
        // A failed insert is reported and swallowed, so the game flow carries on without a stored
        // row.
        try {
            DatabaseProvider.getInstance().getWritableDatabase().insert("bluetooth_score", null, values);
        } catch (Exception e) {
            CrashReporter.recordException(BluetoothGameBoard.class.getSimpleName(), e);
        }
    }

    /**
     * Sends an optional message and, unless it was a leave, waits for the opponent's reply.
     * Returns a Pair of (leave flag, received move): (false, move) for a normal reply, (true,
     * null) when either side left or the socket is already null, and (false, null) when the
     * exchange failed. Callers get the raw Pair, so the order of the two slots is part of the
     * contract.
     */
    private Pair exchangeResponse(GameRequestResponse response) {
        if (socket == null) {
            return new Pair(true, null);
        }
        boolean isLeave = false;
        boolean lost = false;
        Move move = null;
        InputStream inputStream;
        OutputStream outStream;
        try {
            inputStream = socket.getInputStream();
            outStream = socket.getOutputStream();
            // A null response sends nothing; the call then only waits for the opponent's move.
            if (response != null) {
                outStream.write(new Gson().toJson(response).getBytes());
                if (response.isLeave()) {
                    isLeave = true;
                }
            }
            // No reply is expected after sending a leave, so reading is skipped.
            if (!isLeave) {
                // One read of up to 1 MiB is taken as the whole JSON reply; the loop repeats only
                // while a read returns zero bytes.
                byte[] buffer = new byte[1048576];
                boolean isDone = true;
                int bytes = 0;
                while (isDone) {
                    bytes = inputStream.read(buffer);
                    // A negative count means the stream has ended; throwing routes into the
                    // lost-connection handling below.
                    if (bytes < 0) {
                        throw new IOException("Bluetooth socket closed");
                    }
                    if (bytes > 0) {
                        isDone = false;
                    }
                }
                // Only the bytes actually read are decoded, so stale buffer content never reaches
                // the JSON parser.
                byte[] temp = new byte[bytes];
                System.arraycopy(buffer, 0, temp, 0, bytes);
                String output = new String(temp, "UTF-8");
                GameRequestResponse outputResponse = new Gson().fromJson(output, GameRequestResponse.class);
                if (!outputResponse.isLeave()) {
                    // Received positions are turned back into board indexes. A result of -1 is
                    // accepted for the source and the removal and means that part is absent, but
                    // the destination must always be a point from 0 to 23.
                    int preMove = PositionTables.lookupOneBased(outputResponse.getPrePosition());
                    int moveFirst = PositionTables.lookupOneBased(outputResponse.getPositionFirst());
                    int removal = PositionTables.lookupOneBased(outputResponse.getOpponentPosition());
                    if (!isBoardPosition(moveFirst) || (preMove != -1 && !isBoardPosition(preMove))
                            || (removal != -1 && !isBoardPosition(removal))) {
                        throw new IllegalArgumentException("Received move position out of range");
                    }
                    // A removal selects the three-argument Move, which also carries the captured
                    // point.
                    if (removal == -1) {
                        move = new Move(preMove, moveFirst);
                    } else {
                        move = new Move(preMove, moveFirst, removal);
                    }
                } else {
                    isLeave = true;
                }
            }
        } catch (Exception e) {
            CrashReporter.recordException(BluetoothGameBoard.class.getSimpleName(), e);
            // a failed exchange is a lost connection: it ends the game without a winner
            lost = true;
        }
        // Either ending closes the socket and clears the field, so every later exchange returns
        // (true, null) at once.
        if (isLeave || lost) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                CrashReporter.recordException(BluetoothGameBoard.class.getSimpleName(), e);
            }
            socket = null;
        }
        // After a failure, any move decoded so far is dropped.
        return new Pair(isLeave, lost ? null : move);
    }

    /**
     * Valid board indexes run from 0 to 23, one for each point laid out in GameBoard.
     */
    private static boolean isBoardPosition(int position) {
        return position >= 0 && position < 24;
    }

    /**
     * Records the lost connection only while the game is unfinished, then calls quitGame. Because
     * gameResult is now set, quitGame only closes the socket and clears the shared AppState
     * socket.
     */
    public void onConnectionLost() {
        if (gameResult == GameResult.NONE || gameResult == GameResult.IN_PROCESS) {
            gameResult = GameResult.CONNECTION_LOST;
            recordScore();
        }
        quitGame();
    }

    /**
     * Same pattern as onConnectionLost, recorded as a win because the opponent left.
     */
    public void onOpponentLeft() {
        if (gameResult == GameResult.NONE || gameResult == GameResult.IN_PROCESS) {
            gameResult = GameResult.PLAYER_TWO_LEFT;
            recordScore();
        }
        quitGame();
    }

    @Override
    public void onStart() {
    }

    @Override
    public int getGameMode() {
        // 3 is the code that GameBoard.buildGameName names as Bluetooth.
        return 3;
    }

    @Override    
    String getOpponentName() {
        return opponentName;
    }

    /**
     * For an unfinished game, records a loss by leaving and tells the opponent; the leave message
     * makes exchangeResponse close the socket without waiting for a reply. For a finished game, no
     * message is sent and only the socket and AppState.bluetoothSocket are released.
     */
    @Override    
    public void quitGame() {
        if (gameResult == GameResult.NONE || gameResult == GameResult.IN_PROCESS) {
            gameResult = GameResult.PLAYER_ONE_LEFT;
            recordScore();
            GameRequestResponse response = new GameRequestResponse.Builder()
                    .state(OnlineModeGameState.SEND_TURN_STATE)
                    .isLeave(true)
                    .build();
            exchangeResponse(response);
        } else {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                CrashReporter.recordException(BluetoothGameBoard.class.getSimpleName(), e);
            }
            socket = null;
            AppState.bluetoothSocket = null;
        }
    }

    @Override
    public void applyMove(Move move) {
        // The mover is read before doMove, so the history entry names the player who made this
        // move.
        moveHistory.add(new MoveData(move, getCurrentPlayer()));
        engine.doMove(move);
        // After the move, a value below 3 from getCapturedByCurrent ends the game as a win, and an
        // empty engine.legalMoves(null) ends it as blocked. The credited side follows
        // getCurrentPlayer after the move: e.g. turn 0 gives PLAYER_TWO_WIN or PLAYER_ONE_BLOCKED.
        if (engine.getCapturedByCurrent() < 3) {
            gameResult = (getCurrentPlayer() == 0) ? GameResult.PLAYER_TWO_WIN : GameResult.PLAYER_ONE_WIN;
        } else if (engine.legalMoves(null).isEmpty()) {
            gameResult = (getCurrentPlayer() == 0) ? GameResult.PLAYER_ONE_BLOCKED : GameResult.PLAYER_TWO_BLOCKED;
        }
    }

    /**
     * Sends the local move and returns the opponent's answer as exchangeResponse builds it;
     * passing null only waits for the opponent.
     */
    public Pair sendMove(Move move) {
        int position1 = -1, position2 = -1;
        // For a capturing move, the other two points of the mill line through the destination are
        // collected too; e.g. a line [0, 1, 2] with destination 2 gives position1 = 0 and
        // position2 = 1.
        if (move != null && move.getPositionOfTakenPiece() != -1) {
            List positions = engine.millLineOf(move.getToPosition());
            for (int i : (List<Integer>) positions) {
                if (i != move.getToPosition()) {
                    if (position1 == -1) {
                        position1 = i;
                    } else {
                        position2 = i;
                    }
                }
            }
        }
        GameRequestResponse response = null;
        if (move != null) {
            // Positions go out in the form PositionTables.lookupZeroBased produces, while received
            // ones are read with lookupOneBased in exchangeResponse; a mill point that was not
            // found is sent as 0.
            response = new GameRequestResponse.Builder()
                    .state(OnlineModeGameState.SEND_LAST_MOVE_STATE)
                    .success(move.getPositionOfTakenPiece() != -1)
                    .positionFirst(PositionTables.lookupZeroBased(move.getToPosition()))
                    .prePosition(PositionTables.lookupZeroBased(move.getFromPosition()))
                    .opponentPosition(PositionTables.lookupZeroBased(move.getPositionOfTakenPiece()))
                    .positionSecond((position1 != -1) ? PositionTables.lookupZeroBased(position1) : 0)
                    .positionThird((position2 != -1) ? PositionTables.lookupZeroBased(position2) : 0)
                    .build();
        }
        return exchangeResponse(response);
    }
}
