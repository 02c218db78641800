/*
 * Turns exceptions thrown from controllers into replies. Spring picks the handler whose declared
 * type is closest to the thrown exception, so the Exception handler only gets what the specific
 * ones don't match. Most replies are a JSON map with error and code keys, and code is -1 unless a
 * BusinessException carries its own. Only the generic handler checks the Accept header and may
 * render an HTML page instead.
 */
package com.lanvotia.awesomeAdmin.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

@ControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Uses the exception's own code, -1 by default, and keeps error and message as separate keys;
     * the status is 500 even for business errors.
     */
    @ExceptionHandler(BusinessException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public Map<String, Object> serviceExceptionHandler(BusinessException e) {
        Map<String, Object> map = new HashMap<>();
        map.put("error", e.getError());
        map.put("message", e.getMessage());
        map.put("code", e.getCode());
        return map;
    }

    /**
     * Replies 401 with the exception message as the error text.
     */
    @ExceptionHandler(AuthenticationException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ResponseBody
    public Map<String, Object> handleAuthenticationException(AuthenticationException e) {
        Map<String, Object> map = new HashMap<>();
        map.put("error", e.getMessage());
        map.put("code", -1);
        return map;
    }

    @ExceptionHandler(TransactionSystemException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public Map<String, Object> serviceExceptionHandler(TransactionSystemException e) {
        String message = e.getMessage();
        // Any exception here, such as a missing cause in the chain, is caught below and the
        // original transaction message is kept.
        try {
            // A constraint violation raised at commit sits two causes deep. Its violations are
            // joined as path plus message with no separator, so name and "must not be null" give
            // "namemust not be null". Several violations are separated by commas.
            if (e.getCause().getCause() instanceof ConstraintViolationException) {
                ConstraintViolationException violationException =
                        (ConstraintViolationException) e.getCause().getCause();
                message = violationException.getConstraintViolations()
                        .stream()
                        .map(constraintViolation -> constraintViolation.getPropertyPath() +
                                constraintViolation.getMessage())
                        .collect(Collectors.joining(","));
                log.error(message);
            }
        } catch (Exception ex) {
        }
        Map<String, Object> map = new HashMap<>();
        map.put("error", message);
        map.put("code", -1);
        return map;
    }

    /**
     * Fallback for every exception not matched above; it is logged with its stack trace before the
     * reply format is chosen.
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public Object serviceExceptionHandler(Exception e, HttpServletRequest request) {
        log.error(e.getMessage(), e);
        String accept = request.getHeader("Accept");
        // Browsers usually send text/html in Accept, so they get the commons/500 view; a missing
        // header or other types get the JSON map.
        if (accept != null && accept
                .contains("text/html")) {
            ModelAndView modelAndView = new ModelAndView("commons/500");
            StringWriter out = new StringWriter();
            PrintWriter writer = new PrintWriter(out);
            e.printStackTrace(writer);
            // Escaping comes before the <br> replacement, so the inserted tags stay markup while
            // everything in the trace shows as text.
            String trace = HtmlUtils.htmlEscape(out.toString());
            // The escaped trace's newlines become <br> so it keeps its lines when rendered as HTML.
            trace = trace.replaceAll("\n", "<br>");
            modelAndView.addObject("trace", trace);
            return modelAndView;
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("error", e.getMessage());
            map.put("code", -1);
            return map;
        }
    }

    @ExceptionHandler({BindException.class, ConstraintViolationException.class,
            MethodArgumentNotValidException.class})
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public Map<String, Object> validateExceptionHandler(Exception e, HttpServletRequest request) {
        log.error("请求：{}发生异常：{}", request.getRequestURI(), e);
        StringBuilder sb = new StringBuilder("参数校验失败：");
        Map<String, String> error = new HashMap<>();
        String msg = "";
        if (e instanceof BindException || e instanceof MethodArgumentNotValidException) {
            List<ObjectError> allErrors = null;
            if (e instanceof BindException) {
                allErrors = ((BindException) e).getAllErrors();
            } else {
                allErrors = ((MethodArgumentNotValidException) e).getBindingResult()
                        .getAllErrors();
            }
            // Each message is appended with a full-width semicolon. A field error is keyed by its
            // field, and a global error by its object name, so a later message for the same key
            // replaces the earlier one.
            for (ObjectError oe : allErrors) {
                msg = oe.getDefaultMessage();
                sb.append(msg)
                        .append("；");
                if (oe instanceof FieldError) {
                    error.put(((FieldError) oe).getField(), msg);
                } else {
                    error.put(oe.getObjectName(), msg);
                }
            }
        } else {
            for (Iterator<ConstraintViolation<?>> it =
                 ((ConstraintViolationException) e).getConstraintViolations()
                         .iterator(); it.hasNext(); ) {
                ConstraintViolation<?> cv = it.next();
                msg = cv.getMessage();
                sb.append(msg)
                        .append("；");
                Iterator<Path.Node> iterator = cv.getPropertyPath()
                        .iterator();
                // The key is the last node of the property path, so a path save.user.name is keyed
                // name; an empty path gives an empty key.
                Path.Node last = null;
                while (iterator.hasNext()) {
                    last = iterator.next();
                }
                error.put(last != null ? last.getName() : "", msg);
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("error", "参数校验失败");
        // The StringBuilder itself goes in the map and reads as "parameter validation failed:"
        // followed by each message.
        map.put("message", sb);
        map.put("errors", error);
        map.put("code", -1);
        log.error(e.getMessage());
        return map;
    }

}
